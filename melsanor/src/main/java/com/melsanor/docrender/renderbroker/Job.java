/*
 * Holds the state of one render job as plain mutable fields: its ID, requested format types,
 * source documents, converted output files, timestamps, busy and processed flags, error message
 * and owning engine. Setters store arguments directly and getters return them, with no checks or
 * synchronization.
 */
package com.melsanor.docrender.renderbroker;

import java.util.Date;

/**
 * @ (#)Job.java
 *
 * Job
 * Class to store a job object
 *
 */

class Job
{
    /**
     * Stays 0 until setJobID assigns a value; nothing here checks that IDs are unique or positive.
     */
    private int m_jobID=0;
    /**
     * These arrays are null until their setters run, so their getters return null before then.
     */
    private String[] m_formatType=null;
    private String[] m_documentList=null;
    private String[] m_convertedFileList=null;
    private Date m_timeStamp=null;
    private boolean m_bBusy=false;
    private String m_errorMessage=null;
    /**
     * Only moves from false to true, because setProcessed takes no argument and nothing here
     * clears it, unlike the busy flag, which setBusy can change either way.
     */
    private boolean m_isProcessed=false;
    private Date m_processingEndTime=null;
    private RenderEngine m_parentEngine=null;

    public Date getProcessingEndTime ()
    {
        return m_processingEndTime;
    }

    public boolean processed ()
    {
        return m_isProcessed;
    }


    public RenderEngine getParentEngine()
    {
        return m_parentEngine;
    }

    public String getErrorMessage()
    {
        return m_errorMessage;
    }

    public boolean isBusy()
    {
        return m_bBusy;
    }

    public int getJobID()
    {
        return m_jobID;
    }

    public String[] getFormatType()
    {
        return m_formatType;
    }

    public String[] getDocumentList()
    {
        return m_documentList;
    }

    public String[] getConvertedFileList()
    {
        return m_convertedFileList;
    }

    public Date getTimeStamp()
    {
        return m_timeStamp;
    }

    public void setProcessingEndTime (Date processEndTime)
    {
        m_processingEndTime = processEndTime;
    }
    public void setProcessed()
    {
        m_isProcessed = true;
    }

    public void setParentEngine(RenderEngine parentEngine)
    {
        m_parentEngine = parentEngine;
    }

    public void setErrorMessage(String errorMessage)
    {
        m_errorMessage = errorMessage;
    }

    public void setBusy(boolean busy)
    {
        m_bBusy = busy;
    }

    public void setJobID(int jobID)
    {
        m_jobID = jobID;
    }

    /**
     * Keeps the caller's array itself, so later edits to that array show through getFormatType.
     */
    public void setFormatType(String[] formatType)
    {
        m_formatType = formatType;
    }

    public void setDocumentList(String[] documentList)
    {
        m_documentList = documentList;
    }

    public void setConvertedFileList(String[] convertedFileList)
    {
        m_convertedFileList = convertedFileList;
    }

    public void setTimeStamp(Date timeStamp)
    {
        m_timeStamp = timeStamp;
    }

}

package com.melsanor.docrender.renderbroker;

/**
 * RenderBroker interface
 *
 */

public interface RenderBroker
{
    /**
     * Register a render engine
     * @param url the render engine's servlet URL
     */
    public void register(String url);

    /**
     * Return Formats supported by all the register engines
     * @return list of supported formats
     */
    public String[] getSupportedFormats();

    public int createJob(String[] formatType, String[] documentNameList);

    public int processJob(int jobID);

    public int closeJob(int jobID);

    public String getUploadURL(int jobID);

    public String getDownloadURL(int jobID);

    public String[] getConvertedFileList(int jobID);

    /**
     * The int state codes taken by getJobs and setEngineState have no values defined here, so
     * callers and implementations must agree on them.
     */
    public String[] getJobs(int jobState);

    public String[] getEngines();

    public void setEngineState (String rmiURL, int engineState);

    public void removeJob (int jobID);
}

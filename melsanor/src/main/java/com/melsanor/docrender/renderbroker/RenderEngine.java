package com.melsanor.docrender.renderbroker;

import com.melsanor.docrender.renderengine.RenderEngineRMI;
import com.melsanor.util.Messages;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.Vector;

/**
 * Broker-side handle for one render engine. It connects over RMI on first need, using a URL
 * fetched from the engine's servlet, caches the engine's properties and tracks the jobs assigned
 * here. The connection count limits how many connect attempts Init may make until it is reset.
 */
class RenderEngine {
    private String m_id=null;
    private int m_connectionCount;
    private String m_servlet=null;
    private RenderEngineRMI m_engineRMI=null;
    private String m_renderEngineRMIURL=null;
    private int m_maxload=-1;
    private String m_uploadURL=null;
    private String m_downloadURL=null;
    private String[] m_supportedFormat=null;
    private Vector m_jobs=new Vector();
    private int m_maxConnectionCount ;
    private boolean m_bState;
    
    /**
     * Initialize
     */
    RenderEngine (String p_servlet, int p_count) {
        m_servlet=p_servlet;
        m_maxConnectionCount=p_count;
        // The count starts at the maximum, and each connect attempt in Init uses one up.
        m_connectionCount=p_count;
        m_renderEngineRMIURL=null;
        m_bState=true;
    }
    
    /**
     * Connect to the render engine over RMI if not connected yet
     */
    boolean Init() throws RemoteException {
        
        // Connects only when there is no RMI reference. Once connected, Init returns true without
        // touching the count.
        if (m_engineRMI==null) {
            //Check max connection count
            if (m_connectionCount==0) throw new RemoteException("Max connection count reached!");
            // Decremented before the servlet is asked, so a failed attempt still uses up a try
            // until resetConnectionCount is called.
            m_connectionCount--;
            
            //Get RenderEngine RMI URL from the servlet.
            m_renderEngineRMIURL=sendHttpRequest("GET","rmiObjectURL");
            
            //Uh oh, Servlet down.
            if (m_renderEngineRMIURL.length()==0) 
                throw new RemoteException("Servlet down!");
        
	    //RMI connect to render engine
	    try{
		m_engineRMI=(RenderEngineRMI )Naming.lookup(m_renderEngineRMIURL+"/RenderEngineRMI");
	    } catch (NotBoundException ex) {
                // Lookup failures are rethrown as RemoteException, so callers handle a single
                // exception type.
                throw new RemoteException (ex.toString()); 
            }catch (MalformedURLException ex) { 
                throw new RemoteException (ex.toString()); 
            }
            
	    Messages.msg("Render Engine RMI found...");
	    Messages.msg(m_renderEngineRMIURL+"/"+"RenderEngine");
	    //load the max load number
	    maxLoad();
        }
        return true;
    }
    
    /**
     * reset the connection count.
     */
    public void resetConnectionCount() {
        m_connectionCount=m_maxConnectionCount;
    }
    
    /**
     * get the count
     */
    public int getLeftConnectionCount() {
        return m_connectionCount;
    }
    
    /**
     * reset the max count
     */
    public void setMaxConnectionCount(int p_count) {
        m_maxConnectionCount=p_count;
        resetConnectionCount();
    }
    
    /**
     * getRenderEngineRMIURL
     * obtain the rmi object url
     * @return java.lang.String The RMI url, else empty string.
     */
    public String getRenderEngineRMIURL() {
        // Returns "" instead of throwing when no connection can be made.
        if (m_engineRMI==null) {
            //Try to initialize it
            try {
                Init();
            }catch (RemoteException ex) {
                return "";
            }
        }
        return m_renderEngineRMIURL;
    }
    
    /**
     * Get the state
     */
    public boolean getState() {
        return m_bState;
    }
    
    /**
     * set the state
     */
    public void setState(boolean p_state) {
        m_bState=p_state;
    }
    
    /**
     * getRenderEngineServletURL
     * Obtain the servlet URL.
     * @return java.lang.String The servlet url.
     */
    public String getRenderEngineServletURL() {
        return m_servlet;
    }
    
    /**
     * getUploadURL
     * The conversion files upload url
     * @return java.lang.String The url
     */
    public String getUploadURL() throws RemoteException {
        // After a fresh connect the URL is fetched again even if one was cached, so reconnecting
        // after setInitFalse refreshes it. Otherwise the cached value is reused.
        if (m_engineRMI==null) {
            Init();
            m_uploadURL=m_engineRMI.getUploadURL();
        } else {
            if (m_uploadURL==null) 
                m_uploadURL=m_engineRMI.getUploadURL();
        }
        return m_uploadURL;
    }
    
    /**
     * getDownloadURL
     * The conversion files download url
     * @return java.lang.String The url
     */
    public String getDownloadURL() throws RemoteException {
        if (m_engineRMI==null) {
            Init();
            m_downloadURL=m_engineRMI.getDownloadURL();
        } else {
            if (m_downloadURL==null)
                m_downloadURL=m_engineRMI.getDownloadURL();
        }
        return m_downloadURL;
    }

    /**
     * getID
     * Return the render engine ID
     * @return java.lang.String ID
     */
    public String getId() throws RemoteException {
        if (m_engineRMI==null) {
            Init();
            m_id=m_engineRMI.getId();
        } else {
            if (m_id==null)
                m_id=m_engineRMI.getId();
        }
        return m_id;
    }
    
    /**
     * maxLoad
     * Max jobs this engine can process at one time
     * @return int Maximum job load
     */
    public int maxLoad() throws RemoteException {
        // -1 means not fetched yet. Once fetched, the value is kept and is not refreshed on
        // reconnect.
        if (m_maxload==-1) {
            if (m_engineRMI==null) Init();
            m_maxload=m_engineRMI.getLicenseCount();
        }
        return m_maxload;
    }
    
    /**
     * getLoad
     * Current jobs being busy processing
     * @return int Current job load
     */
    public int getLoad() {
        // Counts the jobs accepted by addJob, not a load reported by the engine.
        return m_jobs.size();
    }
        
    /**
     * getSupportedFormat
     * obtain a list of supported format
     * @return String[] list of supported format
     */
    public String[] getSupportedFormat() throws RemoteException {
        if (m_engineRMI==null) {
            Init();
            m_supportedFormat=m_engineRMI.getSupportedFormat();
        } else {
            if (m_supportedFormat==null) 
                m_supportedFormat=m_engineRMI.getSupportedFormat();
        }
        return m_supportedFormat;
    }
    
    /* @return boolean whether job was added
    */
    public boolean addJob(Job p_job) {
		// Rejects when full, and also while m_maxload is still -1.
		if (m_jobs.size() < m_maxload) {
			m_jobs.addElement(p_job);
			return true;
		}
		return false;
	}

	/**
	 * Returns the live vector, so changes made by the caller change getLoad.
	 */
	public Vector getJobsVector() {
		return m_jobs;
	}

	/* @return boolean whether job was removed
   */
	public boolean removeJob(int jobID) {
		// Removes only the first job with a matching id.
		for (int i = 0; i < m_jobs.size(); i++) {
			Job job = (Job)m_jobs.elementAt(i);

			if (job.getJobID() == jobID) {
				m_jobs.removeElementAt(i);
				return true;
			}
		}

		return false;
	}

   /**
   * process a job
   */
	public int processJob(int jobID) throws RemoteException {
        // A return of 0 means nothing was converted: the job is unknown, the engine reported an
        // error, or the engine returned a single empty name.
        if (m_engineRMI==null) Init();
        Job job = getJob(jobID);
        if (job == null) return 0; 
        String[] convFiles=null;
        try {
        	convFiles = m_engineRMI.processJob(jobID, job.getDocumentList());
        } catch (ServerException se) {
			job.setErrorMessage(se.getMessage());
			Messages.msg(se.getMessage());
			return 0;
		} catch (RemoteException re) {
			//assume engine whacked, so re-init
			setInitFalse();
			job.setErrorMessage(re.getMessage());
			Messages.msg(re.getMessage());
			return 0;
		}

        // The engine signals no output with a one-element array holding "".
        if(convFiles.length==1 && "".equals(convFiles[0]))
            return 0;
            
        job.setConvertedFileList(convFiles);
        return convFiles.length;
    }
    
    /**
     * closeJob - send the closeJob http command and remove the job
     * @param jobID The job id
     * @return boolean true if the job was removed, else no
     */
    public boolean closeJob(int jobID) throws RemoteException {
        // The HTTP result is ignored. The local job is removed even if the request failed, and the
        // return value reflects only the local removal.
        sendHttpRequest("POST","closeJob&JOB_ID="+jobID);
        return removeJob(jobID);
    }
    
    public void destroyJob(int jobID) throws RemoteException {
        if (m_engineRMI==null) Init();
        m_engineRMI.removeJob(jobID);
    }
    
    /**
     * testConnection
     * test the current render engine connection
     * @return boolean if connection ok, else no
     */
    public boolean	testConnection() {
        // Not connected yet, or the reference was cleared: there is no connection to test.
        RenderEngineRMI engineRMI=m_engineRMI;
        if (engineRMI==null) return false;
        try {
            engineRMI.testConnection();
            return true;
        } catch (RemoteException ex) {
            return false;
        }
    }
    
    /**
     * getJob
     * Get a job, based on id
     * @param jobID The job id
     * @return Job found, else null
     */
    public Job getJob(int jobID) {
        Job job=null;
        for (int i=0; i<m_jobs.size(); i++) {
            job=(Job )m_jobs.elementAt(i);
            if (job.getJobID()==jobID)
                return job;
        }
        return null;
    }
    
    /**
     * setInitFalse
     * Set the render engine RMI object to null.
     */
    public void setInitFalse() {
            m_engineRMI=null;
    }
    
    /**
     * sendHttpRequest
     * Send a http request.
     * @param p_sType The type, GET or POST
     * @param p_sCommand The url command
     * @return The result.  Only apply to "GET"
     */
    private String sendHttpRequest(String p_sType, String p_sCommand) {
        String result="";
        try {
            // The command goes into the query string as is. Callers append extra parameters with
            // "&", e.g. "closeJob&JOB_ID=7".
            Messages.msg("Sending http request : "+m_servlet+"?CSI_COMMAND="+p_sCommand);
            // Open a connection
            URL          url = new URL(m_servlet+"?CSI_COMMAND="+p_sCommand);
            HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
            httpCon.setRequestMethod(p_sType);
            httpCon.connect();
            Messages.msg(httpCon.getResponseMessage());

            // Read the response.
            if (p_sType.compareTo("GET")==0) {
                // Retrieve the streamed response
                int BUFFER_SIZE=512;
                if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    char[] buf = new char[BUFFER_SIZE]; 

                    // Open a reader to read the content; it is closed when done or on an error.
                    try (InputStreamReader isr =
                            new InputStreamReader(httpCon.getInputStream())) {

                        // Read the content.
                        for (int n = 0; (n = isr.read(buf, 0, BUFFER_SIZE)) != -1;)
                            result += new String(buf, 0, n);
                    }
                } // end if
            } // end if
            httpCon.disconnect();
        } catch (IOException e) {
            //The url failed, so force re-initialization
            setInitFalse();  	    	
            Messages.msg("Failed to send http request.");
        }
        return result;
    }

};

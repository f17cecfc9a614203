package com.melsanor.docrender.renderbroker;

import com.melsanor.docrender.renderengine.SectionPropertiesFile;
import com.melsanor.util.Messages;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class RenderBrokerImpl implements RenderBroker {
    private final String m_iniFileName = "RenderBroker.ini";     // Name of the file with current settings
    private final String m_closedJobsFileName = "jobs.log"; 	    	 // Name of the file with all closed jobs (all closed jobs will be serialized to this file)
    private Vector m_engines = new Vector();	     // Vector with all avaliaible render engines
    private Hashtable m_jobs = new Hashtable();	     // Table with all created jobs
    private BindRMIService m_bindRMI = null;	     // Service to re-bind RMI (helping service)
    private JobReaperService m_jobReaper = null;     // Service to clenup unnesesary jobs (helping service)
    private int m_currentJobId = 1;		     // Current ready to set job id
    private int m_maxConnectionCount = 5;                 // Connect attempts to one engine before it is dropped (set in ini file)
    private long m_maxTimeToStartProcessingJob = 180000;  // Maximum time from job creation to job processing (set in ini file)
    private long m_maxTimeToCloseJob = 180000;            // Maximum time from job processing to job closing (set in ini file)
    
    public RenderBrokerImpl() {
        // Clearing jobs.log file (file with info about closed jobs)
        File file = new File(m_closedJobsFileName);
        // Deleting the closed jobs file at startup means getJobs reports only jobs closed since
        // this start.
        if (file.exists()) file.delete();

        // Reading ini file to initialize all needed parametrs
        readInit();
	
	// Reciever thread (for RMI rebinding)
	m_bindRMI = new BindRMIService();
        new Thread(m_bindRMI).start();

	// Thread for old jobs cleanup
	m_jobReaper = new JobReaperService();
	new Thread(m_jobReaper).start();
    }

    /* Initialize current render broker from ini file */
    boolean readInit() {
        SectionPropertiesFile sProps = new SectionPropertiesFile();
        FileInputStream init;
        try {
            // Reading all needed parameters form ini file
            String engineHttp = null;
            String jobID = "1";
            String verbose = "false";
            String maxConsEngine = "5";
            String maxSTimeCreate = "180000";
            String maxTimeClose = "180000";

            // If no ini file - use defaults, if exists overwrite it with parameters from ini file
            try {
              init = new FileInputStream(m_iniFileName);
            } catch (FileNotFoundException e) {
              init = null;
            }
            if (init != null) {
              sProps.load(new BufferedInputStream(init));
              engineHttp = sProps.getValue("options","RenderEngineHttp");
              jobID = sProps.getValue("options","jobID","1").trim();
              verbose = sProps.getValue("options","Verbose","false");
              maxConsEngine = sProps.getValue("options","MaxRmiConnectionTest","5");
              maxSTimeCreate = sProps.getValue("options","MaxTimeFromCreateToProcess","180000");
              maxTimeClose = sProps.getValue("options","MaxTimeFromProcessToClose","180000");
              init.close();
            }

            // Settting all avaliable parameters
            Messages.setPrompt("RenderBroker : ");
            Messages.setVerbosity(verbose);
            
            try {
	        // A value that fails to parse leaves the field at its current value. This also applies
	        // to the timeouts and the job id below.
	        m_maxConnectionCount = Integer.parseInt(maxConsEngine);
	    } catch (NumberFormatException e) {}

            // Creating RenderEngine objects (for all http urls)
            if (engineHttp != null) {
                // Engine URLs may be separated by semicolons, commas or whitespace. Empty tokens
                // are skipped, so "a;;b" yields two engines.
                for (StringTokenizer st = new StringTokenizer(engineHttp, ";, \t\n\r"); st.hasMoreTokens(); ) {
                    m_engines.addElement(new RenderEngine(st.nextToken(), m_maxConnectionCount));
                }
            }
            
            // Finally Initialize all basic parameters that should overwrite ini settings
            try {
                m_maxTimeToStartProcessingJob = Long.parseLong(maxSTimeCreate);
	    } catch (NumberFormatException e) {}
            try {
                m_maxTimeToCloseJob = Long.parseLong(maxTimeClose);
	    } catch (NumberFormatException e) {}
            try {
                m_currentJobId = Integer.parseInt(jobID);
                // A job id of 0 or less from the file restarts numbering at 1, because 0 is the
                // "no job" result of createJob.
                if (m_currentJobId <= 0)
                    m_currentJobId = 1;
            } catch (NumberFormatException e) {}
            return true;
        } catch (Exception e) {
          Messages.msg("Failed to initialize RenderBroker. "+e);
          return false;
        }
    }

    /* Registers renderEngine (Add it to Vector) */
    public void register(String url) {
        synchronized (m_engines) {
            // Check if url is in Vector, if it is, reneitalize connection and return
            for (int i = 0; i < m_engines.size(); i++) {
                RenderEngine engine = (RenderEngine)m_engines.elementAt(i);
                // Engines are matched by servlet URL, ignoring case. A re-registration resets the
                // connection count and clears the init flag so the engine is set up again, and no
                // duplicate entry is added.
                if (url.compareToIgnoreCase(engine.getRenderEngineServletURL()) == 0) {
                    engine.resetConnectionCount();
                    engine.setInitFalse();
                    return;
                }
            }
	    
            // If not then add it to the engine Vector
            m_engines.addElement(new RenderEngine(url, m_maxConnectionCount));
        }
    }

    /* Get all supported formats from all render engines (return as "type";"version") */
    public String[] getSupportedFormats() {
        // Create default value to return (if no formats)
	String[] list = {"",""};
	// Create vector to cantain all supported formats
        Vector vec = new Vector();

        synchronized (m_engines) {
            // For every engine add all of it's supported formats
            for (int i = 0; i < m_engines.size(); i++) {
                RenderEngine engine = (RenderEngine)m_engines.elementAt(i);
                if (engine.getState())
                    try {
                        vec.addElement(engine.getSupportedFormat());
                    } catch (RemoteException e) {
                        engine.setInitFalse();
                        Messages.msg("getSupportedFormats(). "+e);
                    }
            }
        }
	
        // Prepare it to duble String array
        if (vec.size() != 0) {
            // Each engine contributes one type/version pair, flattened in order. Two engines give
            // {type1, ver1, type2, ver2}. With no answering engine the result is {"", ""}.
            list = new String[vec.size() * 2];
            for (int i = 0; i < vec.size(); i++) {
                list[2 * i] = ((String[])vec.elementAt(i))[0];
                list[2 * i + 1] = ((String[])vec.elementAt(i))[1];
            }
        }
        return list;
    }

    /* For given format find corresponding render engine and use it to createJob*/
    public int createJob(String[] fInfo, String[] files) {
        // Keeps retrying every 5000 ms while at least one active engine supports the format
        // but none of them accepted the job; returns 0 as soon as no engine supports it.
        while (true) {
            // Run through all render engines to find one that is active and can render specifed format of input
            synchronized (m_jobs) {
                // Lock order is always m_jobs, then m_engines, here and in every other method that
                // takes both. Taking them the other way round in new code can deadlock against
                // this method or the background services.
                synchronized (m_engines) {
                    boolean found = false;
                    for (int j = 0; j < m_engines.size(); j++) {
                        RenderEngine engine = (RenderEngine)m_engines.elementAt(j);
                        if (engine.getState()) {
                            boolean supported = false;
                            // For Id we need to check that requested id defined in submited product formats
                            if ("Id".equals(fInfo[0])) {
                                String res;
                                try {
                                    res = engine.getId();
                                } catch (RemoteException e) {
                                    Messages.msg("createJob(). "+e);
                                    engine.setInitFalse();
                                    continue;
                                }
                                StringTokenizer tk = new StringTokenizer(res, ";");
                                while (tk.hasMoreTokens()) {
                                    String tmp = tk.nextToken();
                                    if (tmp != null)
                                        if (tmp.equals(fInfo[1])) {
                                            supported = true;
                                            break;
                                        }
                                }
                            } else {
                                //For all other use comparing of products and versions
                                String[] supp;
                                try {
                                    supp = engine.getSupportedFormat();
                                } catch (RemoteException e) {
                                    Messages.msg("createJob(). "+e);
                                    engine.setInitFalse();
                                    continue;
                                }
                                // A product matches when the name is equal and the engine's
                                // version is the same or higher. An engine at "25" accepts a
                                // request for "24" but not "26". A non-numeric version on either
                                // side throws NumberFormatException out of createJob.
                                supported = ((supp[0].equals(fInfo[0])) && (Integer.parseInt(supp[1]) >= Integer.parseInt(fInfo[1])));
                            }

                            if (supported) {
                                // found is set before the connection test, so an engine that fails
                                // the test still keeps the loop retrying instead of returning 0.
                                found = true;
                                // If supported check the connection to (do connect count on success)
                                if (!engine.testConnection()) {
                                    // If can't connect set engine status to false and continue searching for other engines
                                    engine.setInitFalse();
                                } else {
                                    Job task = new Job();
                                    int jobId;

                                    // Get current Id and increase it
                                    jobId = m_currentJobId;
                                    task.setJobID(jobId);
                                    if (engine.addJob(task)) {
                                        Messages.msg("Job id " + jobId);
                                        // The counter only advances when the engine accepts the
                                        // job, so a refused attempt does not use up an id. The
                                        // counter starts at 1 or above, so a real id is never 0,
                                        // and 0 can signal failure.
                                        m_currentJobId++;
                                        task.setFormatType(fInfo);
                                        Messages.msg("documents :");
                                        for(int i = 0; i < files.length; i++)
                                            Messages.msg(files[i]);
                                        task.setDocumentList(files);
                                        task.setTimeStamp(new Date());
                                        task.setParentEngine(engine);
                                        m_jobs.put(new Integer(jobId), task);
                                        return jobId;
                                    }
                                }
                            }
                        }
                    } //for j
                    if (!found)
                        return 0;
                }   // synchronized (m_engines)
            }

            // Wait a bit for a render engine to become available before checking again.
            try {
                // The sleep is outside both locks, so other broker calls and the background
                // services can run while this caller waits.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                Messages.msg("createJob(). "+e);
                return 0;
            }
        }
    }

    /* For given Job Id proccess appropriate job */
    public int processJob(int jobId) {
        Job job;
        RenderEngine eng = null;
        int errorCode = 0;
        Messages.msg("Processing job : " + jobId);

        // If job with given id was not found or it was being proccessed (No concurrent dublicate calls)
        synchronized (m_jobs) {
            // The busy flag is set under the lock so that two concurrent calls for the same id
            // cannot both send the job. The second call gets 0, the same value as an unknown id.
            job = (Job)m_jobs.get(new Integer(jobId));
            if (job != null)
                if (!job.isBusy()) {
                    job.setBusy(true);
                    eng = job.getParentEngine();
                }
            // Saving here writes the current job counter, so a restart continues numbering from
            // it. Passing null leaves RenderEngineHttp out of the rewritten file until
            // BindRMIService saves again.
            saveIniFile(null);
        }

        // If all right proccess it
        if (eng != null) {
            try {
		        Messages.msg("Sending job : " + jobId);
                // The remote call runs outside m_jobs, so a long render does not block other jobs.
                // The busy flag alone keeps the reaper and getConvertedFileList away from this
                // job.
                errorCode = eng.processJob(jobId);
		        Messages.msg("Done : " + jobId);
            } catch (Exception e) {
                // If can't advise all about exception and set connection to false
                eng.setInitFalse();
                job.setErrorMessage(e.toString());
		        Messages.msg("processJob : " + e);
            }

            synchronized (m_jobs) {
                // The job is marked processed and timestamped even when the engine threw. From
                // then on the reaper applies m_maxTimeToCloseJob to it.
                job.setProcessed();
                job.setBusy(false);
                job.setProcessingEndTime(new Date());
            }
        }
        return errorCode;
    }

    /* For given job Id close job */
    public int closeJob(int jobId) {
        synchronized (m_jobs) {
            // The job leaves the table before the engine is asked to close it, so it is gone even
            // when the engine call fails. 1 is returned only when the engine confirms the close.
            Job job = (Job)m_jobs.remove(new Integer(jobId));
            if (job != null) {
                // Before closing serialize job to file with closed jobs
                try {
                    // The file is opened in append mode, so each closed job adds its rows after
                    // earlier ones. The constructor deletes the file, so it only covers the
                    // current run.
                    FileOutputStream fout = new FileOutputStream(m_closedJobsFileName,true);
                    writeJobToFile(fout,job);
		            fout.close();
                } catch (IOException e) {}

                synchronized (m_engines) {
                    RenderEngine eng = job.getParentEngine();
                    try {
                        if (!eng.closeJob(jobId)) return 0;
                        return 1;
                    } catch (RemoteException e) {
                        eng.setInitFalse();
                        Messages.msg("closeJob(). "+e);
                        return 0;
                    }
                }
            }
            return 0;
        }
    }

    public String getUploadURL(int jobId) {
        synchronized (m_jobs) {
            Job fJob = (Job)m_jobs.get(new Integer(jobId));
            if (fJob != null) {
                synchronized (m_engines) {
                    RenderEngine eng = fJob.getParentEngine();
                    try {
                        // The id is appended with "&", so the engine URL is taken to already
                        // contain a query part. An unknown job or a remote failure gives "".
                        return eng.getUploadURL()+"&JOB_ID="+jobId;
                    } catch (RemoteException e) {
                        eng.setInitFalse();
                        Messages.msg("getUploadURL(). "+e);
                        return "";
                    }
                }
            }
            return "";
        }
    }

    public String getDownloadURL(int jobId) {
        synchronized (m_jobs) {
            Job fJob = (Job)m_jobs.get(new Integer(jobId));
            if (fJob != null) {
                synchronized (m_engines) {
                    RenderEngine eng = fJob.getParentEngine();
                    try {
                        return eng.getDownloadURL()+"&JOB_ID="+jobId;
                    } catch (RemoteException e) {
                        eng.setInitFalse();
                        Messages.msg("getUploadURL(). "+e);
                        return "";
                    }
                }
            }
            return "";
        }
    }

    public String[] getConvertedFileList(int jobId) {
        synchronized (m_jobs) {
            Job fJob = (Job)m_jobs.get(new Integer(jobId));
            if (fJob != null)
                if (!fJob.isBusy()) {
                    return fJob.getConvertedFileList();
                }
            // An unknown or busy job gives a one-element array holding "", not null.
            Messages.msg("getConvertedFileList : job id " + jobId + " not found! (or job busy)");
            return new String[] {""};
        }
    }

    public String[] getJobs(int jobType) {
        Vector vec = new Vector();
        Job job = null;

        // The first row is a header. Every row is "name$value", with '$' as the column separator.
        vec.addElement("Property$Value");
        // Type 0 lists jobs still in the table. Any other value returns the rows of the closed
        // jobs file. If reading fails part way, the rows read so far are returned.
        if (jobType == 0) {
            synchronized (m_jobs) {
                for (Enumeration e = m_jobs.elements(); e.hasMoreElements(); ) {
                    job = (Job)e.nextElement();
                    writeJob(job, vec);
                }

                // If no jobs found than ...
                if (vec.size() == 1)
                    vec.addElement("Pending jobs count$0");
            }
        } else {    // Any other type: closed jobs read from the closed jobs file
            try (BufferedReader reader = new BufferedReader(new FileReader(m_closedJobsFileName))) {
                String line = "";
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0)
                        vec.addElement(line);
                }
            } catch (FileNotFoundException e) {
                // A missing closed jobs file is reported as a zero count, not as an empty list.
                vec.addElement("Processed jobs count$0");
            } catch (IOException e1) {
            }
        }

        String[] result = new String[vec.size()];
        vec.copyInto(result);
        return result;
    }

    /* Return all info about engine in string array */
    public String[] getEngines() {
        // The engine count is read under the lock, so it can't change before the rows are made.
        synchronized (m_engines) {
            // Intitialize first string
            if (m_engines.size() == 0) {
                return new String[] {"-","No connected render engines"};
            }

            // This is one header row plus one row per engine, so three engines give four strings.
            String[] strings = new String[m_engines.size() + 1];
            strings[0] = "Number$Servlet$Render engine RMI$Format$State";

            // For every render engine retrieve and write information about it to appropriate string
            for (int i = 0; i < m_engines.size(); i++) {
                RenderEngine engine = (RenderEngine)m_engines.elementAt(i);
                strings[i + 1]=(i + 1) + "$";
                strings[i + 1]+=engine.getRenderEngineServletURL()+"$";
                if (engine.getRenderEngineRMIURL().length() == 0)
                    strings[i + 1] += "-$";
                else
                    strings[i + 1] += engine.getRenderEngineRMIURL() + "$";
                try {
                    String[] format = engine.getSupportedFormat();
                    strings[i + 1] += format[0] + "; v" + getCorrectVersion(format) + "$";
                } catch (Exception e) {
                    strings[i + 1] += "Unable to get format (Exception was thrown)$";
                }
                if (engine.getState())
                    strings[i + 1] += "Enabled";
                else
                    strings[i + 1] += "Disabled";
            }
            return strings;
        }
    }
    
    /* Find engine with given rmi and set it (dis)/(en)-abled */
    public void setEngineState(String rmiURL, int state) {
        synchronized (m_engines) {
            for (int i = 0; i < m_engines.size(); i++) {
                RenderEngine rg = (RenderEngine)m_engines.elementAt(i);
                // Engines are matched by RMI URL, exact and case-sensitive. Only the first match
                // changes. Any non-zero state enables the engine.
                if (rg.getRenderEngineRMIURL().equals(rmiURL)) {
                    rg.setState(state != 0);break;
                }
            }
        }
    }
    
    /* Remove all information about job with given id */
    public void removeJob(int jobId) {
        synchronized (m_jobs) {
            Job fJob = (Job)m_jobs.remove(new Integer(jobId));
            if (fJob != null)
                synchronized (m_engines) {
                    RenderEngine eng = fJob.getParentEngine();
                    try {
                        // Both remote calls are attempted and failures are ignored. Unlike
                        // closeJob, nothing is written to the closed jobs file.
                        eng.destroyJob(jobId);
                    } catch (RemoteException re) {}
                    try {
                        eng.closeJob(jobId);
                    } catch (RemoteException re) {}
                }
        }
    }

    private void writeJobToFile(OutputStream out, Job job) {
        PrintWriter ps =new PrintWriter(new OutputStreamWriter(out));
        Vector vec= new Vector();

        writeJob(job,vec);
        for (int i=0;i<vec.size();i++) {
            ps.println((String)vec.elementAt(i));
        }
        // The stream is flushed but not closed here; the caller closes it.
        ps.flush();
    }
    
    // Write all avaliable information about one job into the given vector
    private void writeJob(Job job,Vector vec) {
        String sNode = "-$";

        vec.addElement(new StringBuffer().append("Job id$").append(job.getJobID()).toString());
        vec.addElement(new StringBuffer().append("Format$").append(job.getFormatType()[0]).toString());
        vec.addElement(new StringBuffer().append("Version$").append(getCorrectVersion(job.getFormatType())).toString());
        vec.addElement(new StringBuffer().append("Render Engine RMI$").append(job.getParentEngine().getRenderEngineRMIURL()).toString());
        vec.addElement(new StringBuffer().append("Start time$").append(job.getTimeStamp().toString()).toString());
        if (job.getProcessingEndTime() != null)
	    vec.addElement(new StringBuffer().append("End time$").append(job.getProcessingEndTime().toString()).toString());
    	vec.addElement(new StringBuffer().append("Busy$").append(job.isBusy()).toString());
        if (job.getErrorMessage()!=null) {
            String errMess = new StringBuffer().append("Error$").append(job.getErrorMessage()).toString();
            int index2 = 0;
            // Remove a trailing line break
            if (errMess.endsWith("\n")) errMess = errMess.substring(0,errMess.length() - 1);
            else if (errMess.endsWith("\n\r")) errMess = errMess.substring(0,errMess.length() - 2);

            // A multi-line error becomes several rows. Continuation lines are prefixed "-$" so
            // every row stays a two-column pair. For example, "Error$a\nb" gives "Error$a" and
            // "-$b".
            while ((index2 = errMess.indexOf('\n')) != -1) {
                vec.addElement(errMess.substring(0,index2));
                // A "\n\r" pair is consumed as one break, so the '\r' does not start the next row.
                if(errMess.startsWith("\r", index2 + 1)) {
                    errMess = new StringBuffer().append(sNode).append(errMess.substring(index2 + 2)).toString();
                } else {
                    errMess = new StringBuffer().append(sNode).append(errMess.substring(index2 + 1)).toString();
                }
            }
            vec.addElement(errMess);
        }

        String[] docs = job.getDocumentList();
        if (docs != null) {
            vec.addElement(new StringBuffer().append("Input documents$").append(docs.length).toString());
            for (int i = 0; i < docs.length; i++)
                vec.addElement(new StringBuffer().append("File ").append(i + 1).append("$").append(docs[i]).toString());
            job.getConvertedFileList();
        }
    }
    
    private synchronized void saveIniFile(String engines) {
        try {
            File outFile = new File(m_iniFileName);
            SectionPropertiesFile sProps = new SectionPropertiesFile();
            FileOutputStream fos = new FileOutputStream(outFile);
            // The file is built from scratch, so any key not put here is absent from the saved
            // file.
            String mode = Messages.isModeEnabled(1)?"true":"false";
            if (engines != null)
                sProps.putValue("options","RenderEngineHttp",engines);
            sProps.putValue("options","Verbose",mode);
            sProps.putValue("options","MaxRmiConnectionTest",Integer.toString(this.m_maxConnectionCount));
            sProps.putValue("options","MaxTimeFromCreateToProcess",Long.toString(m_maxTimeToStartProcessingJob));
            sProps.putValue("options","MaxTimeFromProcessToClose",Long.toString(m_maxTimeToCloseJob));
            sProps.putValue("options","jobID",Integer.toString(m_currentJobId));
            sProps.save(new BufferedOutputStream(fos),null);
            fos.close();
        } catch (IOException exc) {}
    }

    /**
     * This maps the version numbers of known products to display labels. For example, PROENGINEER
     * "21" gives "2000i". Unknown products or numbers give "-".
     */
    private String getCorrectVersion(String[] type) {
        if (type[0].equals("IDEAS")) {
            if (type[1].equals("176")) return "11";
	        else if (type[1].equals("160")) return "10";
		else if (type[1].equals("144")) return "9";
        } else if (type[0].equals("PROENGINEER")) {
            if (type[1].equals("18")) return "18";
		else if (type[1].equals("19")) return "19";
		else if (type[1].equals("20")) return "20";
		else if (type[1].equals("21")) return "2000i";
		else if (type[1].equals("22")) return "2000i2";
		else if (type[1].equals("23")) return "2001";
		else if (type[1].equals("24")) return "WildFire";
		else if (type[1].equals("25")) return "WildFire 2.0";
		else if (type[1].equals("26")) return "WildFire 3.0 Preproduction";
		else if (type[1].equals("27")) return "WildFire 3.0";
        }
        return "-";
    }

    private class JobReaperService implements Runnable {
        boolean shuttingDown = false;
        RenderEngine re = null;
        public void run() {
            long currTime= 0;
            int jobId = 0;
            Iterator i = null;

            // Running until shutdown
            while (!shuttingDown) {
                // Entries are dropped through i.remove() rather than m_jobs.remove(), because
                // removing from the Hashtable directly while its values iterator is in use makes
                // the next i.next() throw ConcurrentModificationException. The iterator is made
                // under the lock, so no other broker call changes m_jobs while it is in use.
                synchronized (m_jobs)
                    {
                        i = m_jobs.values().iterator();
                        while(i.hasNext()) {
                            Job job = (Job)i.next();
                            if (!job.isBusy()) {
                                jobId = job.getJobID();
                                currTime = System.currentTimeMillis();
                                if (!job.processed()) {
                                    // Check if too much time from job creation passed
                                    if ((currTime - job.getTimeStamp().getTime()) > m_maxTimeToStartProcessingJob) {
                                        synchronized (m_engines) {
                                            re = job.getParentEngine();
                                            try {
                                                re.closeJob(jobId);
                                            } catch (RemoteException e) {
                                                re.setInitFalse();
                                                Messages.msg(re.getRenderEngineRMIURL() + " " + e);
                                            }
                                        }
                                        i.remove();
                                    }
                                } else {
                                    // If job was processed - clean all after postprocessing
                                    if ((currTime - job.getProcessingEndTime().getTime()) > m_maxTimeToCloseJob) {
                                        synchronized (m_engines) {
                                            re = job.getParentEngine();
                                            try {
                                                re.closeJob(jobId);
                                            } catch (RemoteException e) {
                                                re.setInitFalse();
                                                Messages.msg(re.getRenderEngineRMIURL() + " " + e);
                                            }
                                        }
                                        i.remove();
                                    }
                                }
                            }   // if (!busy)
                        }
                    }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Messages.msg("JobReaperService(). " + e);
                }
            }
        }
    }

    private class BindRMIService implements Runnable {
        boolean shuttingDown = false;
        RenderEngine re = null;
        FileOutputStream out = null;

        public void run() {
            String engines = "";

            // Running until shutdown
            while (!shuttingDown) {
                engines = "";
                synchronized (m_jobs) {
                    synchronized (m_engines) {
                        for (int i = 0; i < m_engines.size(); i++) {
                            // The ";" is added for every engine after the first, even a disabled
                            // or failing one, so three engines with the second disabled give
                            // "a;;c". readInit splits on ";, \t\n\r" and skips empty tokens, so
                            // the gap reads back as two engines.
                            if (i != 0) engines += ";";
                            re = (RenderEngine)m_engines.elementAt(i);
                            if (re.getState()) {
                                try {
                                    // Only enabled engines are re-initialized and written to the
                                    // ini list.
                                    re.Init();
                                    engines += re.getRenderEngineServletURL();
                                } catch (RemoteException e) {
                                    re.setInitFalse();
				                    Messages.msg("Init failed : " + re.getRenderEngineServletURL());
                                    // Once an engine's remaining connection count reaches 0, its
                                    // jobs are written to the closed jobs file and dropped from
                                    // m_jobs. The engine itself is then removed.
                                    if (re.getLeftConnectionCount() == 0) {
                                        Vector jv = re.getJobsVector();
                                        for (int k = 0; k < jv.size(); k++) {
                                            try {
                                                out = new FileOutputStream(m_closedJobsFileName,true);
                                                writeJobToFile(out,(Job)jv.elementAt(k));
                                                out.close();
                                            } catch (IOException exc) {}
                                            // Jobs are keyed by their id
                                            m_jobs.remove(new Integer(((Job)jv.elementAt(k)).getJobID()));
                                        }
                                        m_engines.remove(re);
                                        // The next engine has moved into index i.
                                        i--;
                                    }
                                }
                            }
                        }
                    }
                }
                // The file is saved after the locks are released. The whole ini file is rewritten
                // each cycle, about every 12 seconds.
                saveIniFile(engines);
                try {
                    Thread.sleep(12000);
                } catch (InterruptedException e) {
                    Messages.msg("BindRMIService.run(). " + e);
                }
            }
        }
    }
}

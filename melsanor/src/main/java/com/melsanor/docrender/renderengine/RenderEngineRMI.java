/*
 * Declares the calls a remote render engine answers over RMI: reporting its formats, upload and
 * download URLs, id and license count, converting a job's document list, removing jobs, checking
 * the link and shutting down, each of which may fail with RemoteException.
 */
package com.melsanor.docrender.renderengine;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RenderEngineRMI extends Remote
{
	public String[] getSupportedFormat()	throws RemoteException;
        public String getUploadURL() throws RemoteException;
        public String getDownloadURL() throws RemoteException;
	public String[] processJob(int jobID, String[] documentList)	throws RemoteException;
        public int getLicenseCount() throws RemoteException;
	public void testConnection() throws RemoteException;
	public void removeJob(int jobID) throws RemoteException;
        public String getId() throws RemoteException;
	public void destroy() throws RemoteException;
}

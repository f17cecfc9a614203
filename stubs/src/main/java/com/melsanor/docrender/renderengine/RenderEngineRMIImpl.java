/*
 * A STAND-IN for the render engine, not the engine itself. The real render engine is a CAD
 * renderer with a servlet and an RMI server, and it is not part of this project. This plain
 * stand-in answers the servlet commands and the RenderEngineRMI calls that the render broker makes,
 * so that the broker's jobs run here: "converting" a document only names its .pdf output.
 */
package com.melsanor.docrender.renderengine;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in render engine. Java RMI hands its clients the RenderEngineRMIImpl_Stub of this package
 * as the proxy of this object.
 *
 * Command line, each argument optional in this order: HTTP port (8090), servlet path
 * (/renderengine), RMI registry port (1099), product (PROENGINEER), version (25), engine ids
 * separated by ";" (ENGINE1), licence count, the most jobs at once (2).
 */
public class RenderEngineRMIImpl extends UnicastRemoteObject implements RenderEngineRMI {
    private String[] m_supportedFormat;
    private String m_id;
    private int m_licenseCount;
    private String m_servletURL;

    public RenderEngineRMIImpl(String servletURL, String product, String version, String id,
                               int licenseCount) throws RemoteException {
        m_servletURL = servletURL;
        m_supportedFormat = new String[] {product, version};
        m_id = id;
        m_licenseCount = licenseCount;
    }

    public String[] getSupportedFormat() {
        log("getSupportedFormat", 0, null);
        return m_supportedFormat;
    }

    public String getUploadURL() {
        log("getUploadURL", 0, null);
        return m_servletURL + "?CSI_COMMAND=upload";
    }

    public String getDownloadURL() {
        log("getDownloadURL", 0, null);
        return m_servletURL + "?CSI_COMMAND=download";
    }

    /**
     * Gives each document's name with its extension replaced by .pdf. A blank name fails the job.
     */
    public String[] processJob(int jobID, String[] documentList) throws RemoteException {
        log("processJob", jobID, documentList);
        String[] converted = new String[documentList.length];
        for (int i = 0; i < documentList.length; i++) {
            String doc = documentList[i];
            if (doc == null || doc.trim().length() == 0)
                throw new ProcessingException("Job " + jobID + ": document " + (i + 1) + " has no name");
            int dot = doc.lastIndexOf('.');
            if (dot <= Math.max(doc.lastIndexOf('/'), doc.lastIndexOf('\\')))
                dot = doc.length();
            converted[i] = doc.substring(0, dot) + ".pdf";
        }
        return converted;
    }

    public int getLicenseCount() {
        log("getLicenseCount", 0, null);
        return m_licenseCount;
    }

    public void testConnection() {
        log("testConnection", 0, null);
    }

    public void removeJob(int jobID) {
        log("removeJob", jobID, null);
    }

    public String getId() {
        log("getId", 0, null);
        return m_id;
    }

    public void destroy() throws RemoteException {
        log("destroy", 0, null);
        unexportObject(this, true);
    }

    /* One line on standard output for each call: the call, the job id and the documents */
    private static void log(String call, int jobID, String[] documents) {
        System.out.println("RenderEngine : " + call + (jobID != 0 ? " job " + jobID : "")
            + (documents != null ? " " + Arrays.asList(documents) : ""));
    }

    /* Answers the broker's servlet commands: rmiObjectURL and closeJob */
    private static void serve(HttpExchange exchange, String rmiURL) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String command = query == null ? "" : query;
        byte[] body = new byte[0];
        int status = 200;
        if (command.equals("CSI_COMMAND=rmiObjectURL")) {
            body = rmiURL.getBytes();
        } else if (command.startsWith("CSI_COMMAND=closeJob&JOB_ID=")) {
            log("closeJob", Integer.parseInt(command.substring(command.lastIndexOf('=') + 1)), null);
        } else {
            status = 400;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        int httpPort = Integer.parseInt(args.length > 0 ? args[0] : "8090");
        String path = args.length > 1 ? args[1] : "/renderengine";
        int rmiPort = Integer.parseInt(args.length > 2 ? args[2] : "1099");
        String product = args.length > 3 ? args[3] : "PROENGINEER";
        String version = args.length > 4 ? args[4] : "25";
        String id = args.length > 5 ? args[5] : "ENGINE1";
        int licenseCount = Integer.parseInt(args.length > 6 ? args[6] : "2");

        // The stub that the registry hands out points at this machine.
        System.setProperty("java.rmi.server.hostname", "localhost");
        String servletURL = "http://localhost:" + httpPort + path;
        String rmiURL = "rmi://localhost:" + rmiPort;
        RenderEngineRMIImpl engine = new RenderEngineRMIImpl(servletURL, product, version, id, licenseCount);
        LocateRegistry.createRegistry(rmiPort).rebind("RenderEngineRMI", engine);

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
        server.createContext(path, exchange -> serve(exchange, rmiURL));
        server.start();
        System.out.println("RenderEngine : servlet " + servletURL + ", RMI " + rmiURL + "/RenderEngineRMI");
    }
}

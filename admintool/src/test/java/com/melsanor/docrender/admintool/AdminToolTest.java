/*
 * Runs the admin tool's table models and its Swing panel against an in-process HTTP server that
 * answers as the broker's SOAP router. Every request's path and body go into m_requests, and each
 * test checks the last request (or the one before it) for the SOAP call and argument it expects.
 * The server answers engine rows for a getEngines call and job rows for any other call, with the
 * HTTP status held in m_status. pointAtTheRouter must run before each test, since tests change
 * both the broker URL and the status.
 */
package com.melsanor.docrender.admintool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The admin tool against a local endpoint that answers as the broker's SOAP router does: a
 * <return> array of <item> strings. It records the path and body of each request.
 */
class AdminToolTest {
    /**
     * The first string is the header row, split on "$" into five column names; the fourth string
     * has only two fields, so the model has to pad its last three cells.
     */
    private static final String[] ENGINES = {"Number$Servlet$Render engine RMI$Format$State",
        "1$http://e1$rmi://e1$PROENGINEER; vWildFire 2.0$Enabled",
        "2$http://e2$rmi://e2$IDEAS; v11$Disabled",
        "3$http://e3"};
    /**
     * Served for every call that is not getEngines, including setEngineState and removeJob, whose
     * answers the tests do not read.
     */
    private static final String[] JOBS = {"Property$Value", "Job id$7", "Format$PROENGINEER"};

    private static HttpServer m_server;
    private static String m_url;
    /**
     * Filled on the server's handler thread and read on the test thread; Vector's methods are
     * synchronized.
     */
    private static Vector m_requests = new Vector();
    /**
     * Applied to every answer; 500 drives the models into their error state, and the body is still
     * sent with it.
     */
    private static int m_status;

    @BeforeAll
    static void startRouter() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build m_url.
        m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The context "/" matches every path, so a request to any location on this server is
        // recorded and answered; the moved-location test relies on this.
        m_server.createContext("/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes());
            m_requests.addElement(exchange.getRequestURI().getPath() + " " + request);
            // The choice rests only on whether the body contains the getEngines element.
            String[] items = request.contains("<m:getEngines") ? ENGINES : JOBS;
            StringBuffer body = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>\n<SOAP-ENV:Envelope><SOAP-ENV:Body>\n"
                + "<ns1:Response><return xsi:type=\"ns2:Array\" ns2:arrayType=\"xsd:string[" + items.length + "]\">\n");
            for (int i = 0; i < items.length; i++)
                body.append("<item xsi:type=\"xsd:string\">").append(items[i]).append("</item>\n");
            body.append("</return></ns1:Response></SOAP-ENV:Body></SOAP-ENV:Envelope>");
            byte[] bytes = body.toString().getBytes();
            exchange.sendResponseHeaders(m_status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        m_server.start();
        m_url = "http://localhost:" + m_server.getAddress().getPort() + "/servlet/rpcrouter";
    }

    @AfterAll
    static void stopRouter() {
        m_server.stop(0);
    }

    @BeforeEach
    void pointAtTheRouter() {
        // Tests point the tool elsewhere and set status 500, so both are restored here and the log
        // is cleared, leaving lastRequest to see only this test's calls.
        AdminTool.resetBrokerURL(m_url);
        m_status = 200;
        m_requests.clear();
    }

    /**
     * Vector.lastElement throws NoSuchElementException on an empty list, so call this only after a
     * request was made.
     */
    private static String lastRequest() {
        return (String) m_requests.lastElement();
    }

    @Test
    void theEngineListBecomesColumnsAndRowsPaddedWithDashes() {
        // Constructing the model sends the getEngines request; no other call is needed before the
        // checks.
        EngineTableModel model = new EngineTableModel();
        assertTrue(lastRequest().contains("<m:getEngines xmlns:m=\"urn:RenderBroker\""));
        assertEquals(5, model.getColumnCount());
        assertEquals("Render engine RMI", model.getColumnName(2));
        assertEquals(3, model.getRowCount());
        assertEquals("PROENGINEER; vWildFire 2.0", model.getValueAt(0, 3));
        assertEquals("http://e3", model.getValueAt(2, 1));
        assertEquals("-", model.getValueAt(2, 4));
    }

    @Test
    void toggleSendsSetEngineStateWithTheRowsRmiName() {
        EngineTableModel model = new EngineTableModel();
        // Row 0 is Enabled, so newState 0 is sent; row 1 is Disabled, so 1. Each request carries
        // the RMI name from column 2 of its row.
        model.toggleEngineState(0);
        assertTrue(lastRequest().contains("<m:setEngineState"));
        assertTrue(lastRequest().contains("<renderEngineRMI xsi:type=\"xsd:string\">rmi://e1</renderEngineRMI>"));
        assertTrue(lastRequest().contains("<newState xsi:type=\"xsd:int\">0</newState>"));
        model.toggleEngineState(1);
        assertTrue(lastRequest().contains(">rmi://e2</renderEngineRMI>"));
        assertTrue(lastRequest().contains("<newState xsi:type=\"xsd:int\">1</newState>"));
    }

    @Test
    void pendingAndProcessedJobsAreAskedForAndTold() {
        JobsTableModel model = new JobsTableModel();
        // The constructor asks for unprocessed jobs (processed 0); getJobs(1) switches to
        // processed jobs, after which arePendingJobs is false.
        assertTrue(model.arePendingJobs());
        assertTrue(lastRequest().contains("<processed xsi:type=\"xsd:int\">0</processed>"));
        assertEquals("Value", model.getColumnName(1));
        assertEquals("7", model.getValueAt(0, 1));
        model.getJobs(1);
        assertFalse(model.arePendingJobs());
        assertTrue(lastRequest().contains("<m:getJobs xmlns:m=\"urn:RenderBroker\""));
        assertTrue(lastRequest().contains("<processed xsi:type=\"xsd:int\">1</processed>"));
    }

    @Test
    void removeJobSendsTheIdOfAJobIdRow() {
        JobsTableModel model = new JobsTableModel();
        // Row 0 is "Job id$7" once the header is taken off, so it is a job id row and 7 is what
        // removeJob sends; row 1, Format, is not.
        assertTrue(model.isJobIdRow(0));
        assertFalse(model.isJobIdRow(1));
        model.removeJob(0);
        assertTrue(lastRequest().contains("<m:removeJob"));
        assertTrue(lastRequest().contains("<jobId xsi:type=\"xsd:int\">7</jobId>"));
    }

    @Test
    void aBrokerThatFailsOrCantBeReachedLeavesTheErrorState() throws Exception {
        // A 500 answer here, and a refused connection below, both give one "Error:" column holding
        // one message row.
        m_status = 500;
        TableModel engines = new EngineTableModel();
        assertEquals(1, engines.getRowCount());
        assertEquals("Error:", engines.getColumnName(0));
        assertEquals("Couldn't get information from Render Broker", engines.getValueAt(0, 0));

        int closedPort;
        // Binding and then closing a socket yields a port with nothing listening on it, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AdminTool.resetBrokerURL("http://localhost:" + closedPort + "/servlet/rpcrouter");
        TableModel jobs = new JobsTableModel();
        assertEquals("Error:", jobs.getColumnName(0));
        assertEquals("Couldn't get information from Render Broker", jobs.getValueAt(0, 0));
    }

    /* All components of the given type below parent, in the panel's order */
    private static Vector components(Container parent, Class type, Vector found) {
        Component[] children = parent.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]))
                found.addElement(children[i]);
            if (children[i] instanceof Container)
                components((Container) children[i], type, found);
        }
        return found;
    }

    /**
     * Clicks every button whose text matches, not just the first; doClick runs the button's
     * listeners on this thread.
     */
    private static void click(Container ui, String text) {
        Vector buttons = components(ui, AbstractButton.class, new Vector());
        for (int i = 0; i < buttons.size(); i++)
            if (text.equals(((AbstractButton) buttons.elementAt(i)).getText()))
                ((AbstractButton) buttons.elementAt(i)).doClick();
    }

    @Test
    void thePanelShowsTheBrokerAndItsButtonsAndLocationFieldWork() {
        AdminToolUI ui = new AdminToolUI();
        ui.setRbURL(m_url);
        // In the panel's order, the first table is the engine list and the second is the job list.
        Vector tables = components(ui, JTable.class, new Vector());
        JTable engines = (JTable) tables.elementAt(0);
        JTable jobs = (JTable) tables.elementAt(1);
        assertEquals("rmi://e1", engines.getValueAt(0, 2));
        assertEquals("Job id", jobs.getValueAt(0, 0));

        engines.setRowSelectionInterval(1, 1);
        click(ui, "Enable/Disable Render Engine");
        // The toggle sends setEngineState for the selected row and then reloads the engine list,
        // so the toggle is the next-to-last request.
        assertTrue(((String) m_requests.elementAt(m_requests.size() - 2)).contains(">rmi://e2</renderEngineRMI>"));
        assertTrue(lastRequest().contains("<m:getEngines"));

        jobs.setRowSelectionInterval(0, 0);
        click(ui, "Remove Job");
        assertTrue(lastRequest().contains("<jobId xsi:type=\"xsd:int\">7</jobId>"));
        click(ui, "Show Processed Jobs");
        assertTrue(lastRequest().contains("<processed xsi:type=\"xsd:int\">1</processed>"));

        // The stored URL is pointed at a dead address so that only the typed location can reach
        // the router; postActionEvent fires the field's action as Enter would.
        AdminTool.resetBrokerURL("http://localhost:1/nowhere");
        JTextField location = (JTextField) components(ui, JTextField.class, new Vector()).elementAt(0);
        location.setText(m_url.replace("/servlet/", "/moved/"));
        location.postActionEvent();
        // The handler records the path first, so this shows the typed URL was used.
        assertTrue(lastRequest().startsWith("/moved/rpcrouter "));
        // The job table was reloaded from the typed location.
        assertEquals("7", jobs.getValueAt(0, 1));
    }

    @Test
    void theErrorRowIsNoEngineNorJobAndAGoodReloadBringsTheColumnsBack() {
        // With every answer a 500, both tables hold only the error row.
        m_status = 500;
        AdminToolUI ui = new AdminToolUI();
        ui.setRbURL(m_url);
        Vector tables = components(ui, JTable.class, new Vector());
        JTable engines = (JTable) tables.elementAt(0);
        JTable jobs = (JTable) tables.elementAt(1);

        engines.setRowSelectionInterval(0, 0);
        click(ui, "Enable/Disable Render Engine");
        // A selected error row sends no setEngineState request, and below, no removeJob request.
        assertFalse(lastRequest().contains("<m:setEngineState"));
        jobs.setRowSelectionInterval(0, 0);
        click(ui, "Remove Job");
        assertFalse(lastRequest().contains("<m:removeJob"));

        m_status = 200;
        // A successful reload replaces the error column with the five engine columns.
        click(ui, "Show Render Engine List");
        assertEquals(5, engines.getColumnCount());
        assertEquals("rmi://e1", engines.getValueAt(0, 2));
    }
}

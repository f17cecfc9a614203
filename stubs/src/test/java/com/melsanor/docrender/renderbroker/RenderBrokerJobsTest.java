package com.melsanor.docrender.renderbroker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.melsanor.docrender.renderengine.RenderEngineRMIImpl;

/**
 * The broker's jobs, called on RenderBrokerImpl as the SOAP router calls them, against the render
 * engine stand-in over RMI and HTTP on loopback.
 */
class RenderBrokerJobsTest {
    private static final String[] PRODUCT = {"PROENGINEER", "24"};
    private static RenderBrokerImpl m_broker;
    private static String m_servlet;
    private static String m_rmi;

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeAll
    static void startEngineAndBroker() throws Exception {
        int httpPort = freePort();
        int rmiPort = freePort();
        RenderEngineRMIImpl.main(new String[] {"" + httpPort, "/renderengine", "" + rmiPort,
            "PROENGINEER", "25", "ENGINE1;ENGINE2", "50"});
        m_servlet = "http://localhost:" + httpPort + "/renderengine";
        m_rmi = "rmi://localhost:" + rmiPort;
        // Jobs not processed within 2 seconds are reaped; processed ones are kept.
        Files.writeString(Path.of("RenderBroker.ini"),
            "[options]\nMaxTimeFromCreateToProcess=2000\nMaxTimeFromProcessToClose=600000\n");
        m_broker = new RenderBrokerImpl();
        m_broker.register(m_servlet);
    }

    private static int createJob(String... documents) {
        return m_broker.createJob(PRODUCT, documents);
    }

    private static List<String> pendingJobs() {
        return Arrays.asList(m_broker.getJobs(0));
    }

    @Test
    void registerAddsTheEngineOnceAndGetEnginesDescribesIt() {
        m_broker.register(m_servlet.toUpperCase());
        String[] engines = m_broker.getEngines();
        assertArrayEquals(new String[] {"Number$Servlet$Render engine RMI$Format$State",
            "1$" + m_servlet + "$" + m_rmi + "$PROENGINEER; vWildFire 2.0$Enabled"}, engines);
    }

    @Test
    void getSupportedFormatsGivesTheEnginesTypeAndVersion() {
        assertArrayEquals(new String[] {"PROENGINEER", "25"}, m_broker.getSupportedFormats());
    }

    @Test
    void createJobFindsAnEngineByProductAndVersionOrById() {
        int byProduct = createJob("a.prt");
        int byId = m_broker.createJob(new String[] {"Id", "ENGINE2"}, new String[] {"b.prt"});
        assertTrue(byProduct > 0);
        assertEquals(byProduct + 1, byId);
    }

    @Test
    void createJobGivesZeroWhenNoEngineSupportsTheFormat() {
        assertEquals(0, m_broker.createJob(new String[] {"IDEAS", "24"}, new String[] {"a.prt"}));
        assertEquals(0, m_broker.createJob(new String[] {"PROENGINEER", "26"}, new String[] {"a.prt"}));
        assertEquals(0, m_broker.createJob(new String[] {"Id", "ENGINE3"}, new String[] {"a.prt"}));
    }

    @Test
    void anEngineNotConnectedFailsTheConnectionTest() {
        assertFalse(new RenderEngine(m_servlet, 5).testConnection());
    }

    @Test
    void processJobConvertsTheDocumentsAndKeepsTheirNames() {
        int job = createJob("bracket.prt", "frame");
        assertEquals(2, m_broker.processJob(job));
        assertArrayEquals(new String[] {"bracket.pdf", "frame.pdf"}, m_broker.getConvertedFileList(job));
    }

    @Test
    void aBlankDocumentFailsTheJobWithTheEnginesError() {
        int job = createJob("a.prt", " ");
        assertEquals(0, m_broker.processJob(job));
        List<String> rows = pendingJobs();
        int row = rows.indexOf("Job id$" + job);
        assertTrue(rows.get(row + 7).startsWith("Error$"), rows.toString());
        assertTrue(String.join("\n", rows).contains("Job " + job + ": document 2 has no name"));
    }

    @Test
    void anUnknownJobIdGivesEmptyAnswers() {
        assertEquals(0, m_broker.processJob(999));
        assertEquals("", m_broker.getUploadURL(999));
        assertArrayEquals(new String[] {""}, m_broker.getConvertedFileList(999));
    }

    @Test
    void uploadAndDownloadUrlsNameTheJob() {
        int job = createJob("a.prt");
        assertEquals(m_servlet + "?CSI_COMMAND=upload&JOB_ID=" + job, m_broker.getUploadURL(job));
        assertEquals(m_servlet + "?CSI_COMMAND=download&JOB_ID=" + job, m_broker.getDownloadURL(job));
    }

    @Test
    void closeJobMovesTheJobToTheClosedJobs() {
        int job = createJob("a.prt");
        assertEquals(1, m_broker.processJob(job));
        assertEquals(1, m_broker.closeJob(job));
        assertFalse(pendingJobs().contains("Job id$" + job));
        assertTrue(Arrays.asList(m_broker.getJobs(1)).contains("Job id$" + job));
        assertEquals(0, m_broker.closeJob(job));
    }

    @Test
    void getJobsListsThePendingJobs() {
        int job = createJob("a.prt");
        List<String> rows = pendingJobs();
        int row = rows.indexOf("Job id$" + job);
        assertEquals("Property$Value", rows.get(0));
        assertEquals(List.of("Format$PROENGINEER", "Version$WildFire", "Render Engine RMI$" + m_rmi),
            rows.subList(row + 1, row + 4));
        assertTrue(rows.contains("File 1$a.prt"));
    }

    @Test
    void aDisabledEngineGetsNoNewJob() {
        m_broker.setEngineState(m_rmi, 0);
        try {
            assertEquals(0, createJob("a.prt"));
            assertTrue(m_broker.getEngines()[1].endsWith("$Disabled"));
        } finally {
            m_broker.setEngineState(m_rmi, 1);
        }
        assertTrue(createJob("a.prt") > 0);
    }

    @Test
    void removeJobDropsTheJob() {
        int job = createJob("a.prt");
        m_broker.removeJob(job);
        assertFalse(pendingJobs().contains("Job id$" + job));
        assertEquals("", m_broker.getUploadURL(job));

        // Registering the engine again drops its connection; removeJob connects anew.
        int other = createJob("b.prt");
        m_broker.register(m_servlet);
        m_broker.removeJob(other);
        assertFalse(pendingJobs().contains("Job id$" + other));
    }

    @Test
    void aJobLeftUnprocessedIsReaped() throws Exception {
        int job = createJob("a.prt");
        long end = System.currentTimeMillis() + 15000;
        while (pendingJobs().contains("Job id$" + job) && System.currentTimeMillis() < end)
            Thread.sleep(250);
        assertFalse(pendingJobs().contains("Job id$" + job));
    }
}

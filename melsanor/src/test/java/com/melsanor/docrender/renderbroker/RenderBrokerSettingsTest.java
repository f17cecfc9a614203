/*
 * Starts a RenderBrokerImpl in the working directory with a prepared RenderBroker.ini, then checks
 * both what it read from the file and what it later writes back. Port 1 refuses connections, so
 * the engines listed there are never reached.
 */
package com.melsanor.docrender.renderbroker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.melsanor.docrender.renderengine.SectionPropertiesFile;

/**
 * The broker reads RenderBroker.ini from its working directory at start and writes it back.
 * Port 1 refuses connections, so the engines named here are never reached.
 */
class RenderBrokerSettingsTest {

    @Test
    void readsTheIniFileAtStartAndWritesItBack() throws Exception {
        Files.writeString(Path.of("jobs.log"), "Job id$99\n");
        // Engine URLs are split on ";" and on ", ", and the empty entry between a and b is
        // skipped, giving three engines. MaxRmiConnectionTest is not a number and
        // MaxTimeFromProcessToClose is empty, and they are saved back as 5 and 180000.
        Files.writeString(Path.of("RenderBroker.ini"), "[options]\n"
            + "RenderEngineHttp=http://localhost:1/a;;http://localhost:1/b, http://localhost:1/c;\n"
            + "jobID=0\n"
            + "MaxRmiConnectionTest=many\n"
            + "MaxTimeFromCreateToProcess=1234\n"
            + "MaxTimeFromProcessToClose=\n");

        RenderBrokerImpl broker = new RenderBrokerImpl();

        String[] engines = broker.getEngines();
        // One header row, plus engines numbered 1 to 3 in the file's order a, b, c.
        assertEquals(4, engines.length);
        for (int i = 1; i < 4; i++)
            assertTrue(engines[i].startsWith(i + "$http://localhost:1/" + "abc".charAt(i - 1) + "$"), engines[i]);
        // No processed jobs are counted at start.
        assertArrayEquals(new String[] {"Property$Value", "Processed jobs count$0"}, broker.getJobs(1));

        // The background service writes the file back at start; processJob writes it too.
        broker.processJob(5);
        // The file is written from another thread, so it is reloaded every 100 ms for up to 10
        // seconds until jobID reads 1.
        long end = System.currentTimeMillis() + 10000;
        SectionPropertiesFile saved;
        do {
            Thread.sleep(100);
            saved = new SectionPropertiesFile();
            try (FileInputStream in = new FileInputStream("RenderBroker.ini")) {
                saved.load(in);
            }
        } while (!"1".equals(saved.getValue("options", "jobID")) && System.currentTimeMillis() < end);
        assertEquals("1", saved.getValue("options", "jobID"));
        assertEquals("5", saved.getValue("options", "MaxRmiConnectionTest"));
        assertEquals("1234", saved.getValue("options", "MaxTimeFromCreateToProcess"));
        assertEquals("180000", saved.getValue("options", "MaxTimeFromProcessToClose"));
        // Verbose is absent from the file but is written back as false.
        assertEquals("false", saved.getValue("options", "Verbose"));
    }
}

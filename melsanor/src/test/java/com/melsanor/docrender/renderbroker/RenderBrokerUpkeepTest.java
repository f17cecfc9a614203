package com.melsanor.docrender.renderbroker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The background re-binding drops an engine that can't be reached once its MaxRmiConnectionTest
 * connect attempts are used up. Port 1 refuses connections.
 */
class RenderBrokerUpkeepTest {

    @Test
    void dropsAnUnreachableEngineOfTheIniFileAfterMaxRmiConnectionTestAttempts() throws Exception {
        Files.writeString(Path.of("RenderBroker.ini"),
            "[options]\nRenderEngineHttp=http://localhost:1/gone\nMaxRmiConnectionTest=1\n");
        RenderBrokerImpl broker = new RenderBrokerImpl();

        String[] none = {"-", "No connected render engines"};
        long end = System.currentTimeMillis() + 5000;
        while (!Arrays.equals(none, broker.getEngines()) && System.currentTimeMillis() < end)
            Thread.sleep(200);
        assertArrayEquals(none, broker.getEngines());
    }
}

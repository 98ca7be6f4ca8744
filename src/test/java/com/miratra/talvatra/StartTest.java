package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The start runs its steps in order and logs them to the settings root's log file. */
class StartTest {
    @Test
    void startRunsEveryStepInOrderAndLogsIt() throws Exception {
        Path settings = TestStart.newSettingsRoot();
        Talvatra app = TestStart.start();

        String log = Files.readString(settings.resolve("log.txt"));
        int last = -1;
        for (String step : new String[] {"native library folders", "Java check", "startup marker", "localized display",
                "SWT threads", "theme", "leak handler", "networking", "deadlock detector", "icons", "startup notices", "started"}) {
            int at = log.indexOf("start step: " + step);
            assertTrue(at > last, "step " + step + " missing or out of order");
            last = at;
        }
        assertTrue(Files.isRegularFile(settings.resolve("talvatra.properties")), "launch file copied");
        assertTrue(Files.isDirectory(Path.of(System.getProperty("jna.boot.library.path"))), "JNA library extracted");
        // no marker of a clean end yet: the next check is forced
        assertTrue(Files.isRegularFile(settings.resolve("FORCE_UPDATE_CHECK")));

        app.stop();
        assertTrue(Files.readString(settings.resolve("startup")).startsWith("success"));
    }
}

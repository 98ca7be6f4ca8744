/*
 * Checks that the update settings split between the two kinds of check. It sets the system
 * properties, starts the license and update servers with a data file announcing build 110, and
 * starts the program. A handler on the "talvatra" logger records every message and copies those
 * from "talvatra.dialogs" into UpdateCheckTest.shown, the list that UpdateCheckTest.check clears
 * and reads. The test pumps the SWT event loop until the start's notification for build 110 has
 * been logged, then runs the manual check and expects the disabled box. Both server processes are
 * destroyed in finally, even when an assertion fails.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * With {@code updateCheck.enabled=false} and experimental builds: the manual check says checks
 * are disabled, while the start's check still fetches the newer build, as experimental builds
 * bypass the automatic-check settings.
 */
class UpdateCheckDisabledTest {
    @Test
    void manualCheckDisabledExperimentalFetchedAtStart() throws Exception {
        // Both properties are set before TestStart.start, so the start already reads them.
        System.setProperty("updateCheck.enabled", "false");
        System.setProperty("updateCheck.experimentalBuilds", "true");
        Path settings = TestStart.newSettingsRoot();
        Process licenseServer = TestStart.startLicenseServer();
        // startUpdateServer also points updateCheck.url at the new server's port, which is where
        // the start's check goes.
        Process updateServer = UpdateCheckTest.startUpdateServer(Files.writeString(settings.resolve("version-data.properties"),
                "version=1.1.0\nbuild=110\nmessage=Experimental 110.\n"));
        // The list is copy-on-write because publish runs on whichever thread logs, while the test
        // thread streams the list at the same time.
        List<String> logged = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
                if (record.getLoggerName().equals("talvatra.dialogs")) UpdateCheckTest.shown.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        try {
            Talvatra app = TestStart.start();
            // the start sets up logging anew: the handler joins after it
            java.util.logging.Logger.getLogger("talvatra").addHandler(handler);
            app.evaluateLicense();
            AppController controller = app.openProjectWindow(Files.createTempDirectory("talvatra-wc"));
            Display display = Display.getCurrent();
            // The loop waits up to 30 seconds. readAndDispatch runs pending UI work, and sleep
            // blocks until the next event when nothing is pending.
            long end = System.currentTimeMillis() + 30000;
            while (logged.stream().noneMatch(m -> m.startsWith("notification updateCheckNewBuild-110")) && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) display.sleep();
            }
            // If the deadline passed without the notification, the failure message shows
            // everything that was logged.
            assertTrue(logged.stream().anyMatch(m -> m.startsWith("notification updateCheckNewBuild-110")), logged.toString());

            Shell owner = new Shell(display);
            owner.open();
            String manual = UpdateCheckTest.check(() -> controller.checkForUpdates(owner));
            assertTrue(manual.startsWith("qUpdateCheckDisabled: Update Check: Update Check has been disabled"), manual);
        } finally {
            licenseServer.destroy();
            updateServer.destroy();
        }
    }
}

package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Help > Check for Updates of the project window, against the update-server stand-in, reports
 * a newer build with its message, then up to date, then the failure once the server is stopped.
 */
class UpdateCheckTest {
    /** The message boxes' texts (without the details), as ConfirmationDialogs logs them when it shows them. */
    static final java.util.logging.Logger DIALOGS = java.util.logging.Logger.getLogger("talvatra.dialogs");
    static final List<String> shown = new CopyOnWriteArrayList<>();
    private static Process licenseServer;
    private static Process updateServer;

    @AfterAll
    static void stop() {
        licenseServer.destroy();
        updateServer.destroy();
    }

    @Test
    void newerBuildThenUpToDateThenStoppedServer() throws Exception {
        Path settings = TestStart.newSettingsRoot();
        licenseServer = TestStart.startLicenseServer();
        Path data = Files.writeString(settings.resolve("version-data.properties"), "version=1.0.0\nbuild=100\n");
        updateServer = startUpdateServer(data);
        System.setProperty("updateCheck.latestBuildUrl", System.getProperty("updateCheck.url"));
        Talvatra app = TestStart.start();
        app.evaluateLicense();
        DIALOGS.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                shown.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        AppController controller = app.openProjectWindow(Files.createTempDirectory("talvatra-wc"));
        assertFalse(Files.exists(settings.resolve("FORCE_UPDATE_CHECK")), "after an unclean end the start runs the check");
        Shell owner = new Shell(Display.getCurrent());
        owner.open();

        Files.writeString(data, "version=1.1.0\nbuild=110\nreleaseDate=2026-12-10\nmessage=Version 1.1.0 fixes the commit dialog.\n");
        String newer = check(() -> controller.checkForUpdates(owner));
        assertTrue(newer.equals("updateCheckNewBuild-110: Update Check: A new version of Talvatra is available."), newer);
        String latest = check(() -> LogTest.runMenu(SetPropertyTest.window(), "Check for Latest Build"));
        assertTrue(latest.equals("latestBuild-110: Latest Build: A new version of Talvatra is available."), "without a licence the build counts as not covered, no exception: " + latest);

        Files.writeString(data, "version=1.0.0\nbuild=100\n");
        String upToDate = check(() -> controller.checkForUpdates(owner));
        assertTrue(upToDate.equals("updateCheckUpToDate: Update Check: Talvatra 1.0.0 (build #100) is up to date."), upToDate);

        updateServer.destroy();
        updateServer.waitFor();
        String failed = check(() -> controller.checkForUpdates(owner));
        assertTrue(failed.startsWith("updateCheckFailed: Update Check: Could not check for updates."), failed);
    }

    /** Runs the check; returns the text of the message box it shows and closes the box with Escape. */
    static String check(Runnable check) throws InterruptedException {
        Display display = Display.getCurrent();
        shown.clear();
        boolean[] closed = {false};
        boolean[] done = pressEscape(display);
        check.run();
        long end = System.currentTimeMillis() + 30000;
        while (shown.isEmpty() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // the box opens in the runnable queued right after the log line, and control comes back here only once it is closed
        Thread.sleep(200);
        display.asyncExec(() -> closed[0] = true);
        while (!closed[0] && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        done[0] = true;
        return shown.isEmpty() ? "nothing shown" : shown.get(0);
    }

    /** Presses Escape every 300 ms until the flag returned is set, closing the message boxes that open. */
    static boolean[] pressEscape(Display display) {
        boolean[] done = {false};
        Runnable[] escape = new Runnable[1];
        escape[0] = () -> {
            if (!done[0]) {
                pressKey(display, SWT.ESC);
                display.timerExec(300, escape[0]);
            }
        };
        display.timerExec(300, escape[0]);
        return done;
    }

    /** Types the key as the user does, through the window system. */
    static void pressKey(Display display, int keyCode) {
        Event key = new Event();
        key.type = SWT.KeyDown;
        key.keyCode = keyCode;
        display.post(key);
        key.type = SWT.KeyUp;
        display.post(key);
    }

    /** Starts {@code stubs/UpdateServerStub.java} on the data file and points {@code updateCheck.url} at it. */
    static Process startUpdateServer(Path data) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/UpdateServerStub.java", String.valueOf(port), data.toString()).inheritIO().start();
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                System.setProperty("updateCheck.url", "http://127.0.0.1:" + port + "/");
                return process;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        process.destroy();
        throw new IllegalStateException("update server stand-in did not start");
    }
}

/*
 * Checks that each route to a licence ends in a refusal from the licence server process and leaves
 * the program unlicensed. The setup runs once, in a fixed order: a fresh settings root, the server
 * process, the user.email property, then the program. All tests therefore share one app and one
 * server, and the server is destroyed after the last test. The first test drives the real SWT
 * dialog from a timer. The other two call the dialog model directly.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import talvatra.LicenseActivationManager;
import talvatra.LicenseDialogModel;
import talvatra.LicenseStatus;

/** Every way through the licence dialog ends in a refusal against the licence-server stand-in. */
class LicenseTest {
    /**
     * Started once in the setup and shared by every test; stop destroys it.
     */
    private static Process server;
    /**
     * The settings root: tests write candidate licence files into it and check that no stored
     * licence appears there.
     */
    private static Path settings;
    private static Talvatra app;

    @BeforeAll
    static void startBehindStandIn() throws Exception {
        settings = TestStart.newSettingsRoot();
        server = TestStart.startLicenseServer();
        // Set before the program starts. The fetch routes need it: with an empty value the
        // on-premise fetch stops with "Missing Git email address.".
        System.setProperty("user.email", "user@example.org");
        app = TestStart.start();
    }

    @AfterAll
    static void stop() {
        server.destroy();
    }

    @Test
    void closingTheLicenseDialogEndsTheStart() {
        // The dialog's server field takes its first value from this property. It is cleared in
        // finally so the other tests run without it.
        System.setProperty("opLicenseServer.url", System.getProperty("licenseServerUrl"));
        Display display = Display.getCurrent();
        String[] seen = new String[2];
        // checkLicense blocks in the dialog's event loop, so a timer queued 500 ms ahead drives
        // the dialog. For each shell it reads the text field at child 1, fires Selection on child
        // 4, reads the label at child 2 and closes the shell. The results leave the lambda through
        // the array.
        display.timerExec(500, () -> {
            for (Shell shell : display.getShells()) {
                seen[0] = ((Text) shell.getChildren()[1]).getText();
                shell.getChildren()[4].notifyListeners(SWT.Selection, new Event());
                seen[1] = ((Label) shell.getChildren()[2]).getText();
                shell.close();
            }
        });
        try {
            // Closing the dialog makes checkLicense return false.
            assertFalse(app.checkLicense());
        } finally {
            System.clearProperty("opLicenseServer.url");
        }
        // Checked only after checkLicense has returned, once the timer has filled both slots.
        assertEquals(System.getProperty("licenseServerUrl"), seen[0], "the field starts with the on-premise server URL");
        assertTrue(seen[1].contains("The server has rejected access."), seen[1]);
    }

    @Test
    void everyWayEndsInARefusal() throws Exception {
        // With nothing stored, the status is NONE, and the dialog model is built for that status.
        LicenseStatus status = app.evaluateLicense();
        assertEquals(LicenseStatus.NONE, status);
        LicenseActivationManager manager = app.getLicenseManager();
        LicenseDialogModel dialog = manager.createDialogModel(status);

        // A key=value file that registerLicenseFile still rejects as not valid.
        Path licenseFile = Files.writeString(settings.resolve("my.license"), "licensee=Jane Doe\ntype=professional\nseats=2\n");
        assertTrue(dialog.registerLicenseFile(manager, licenseFile).startsWith("License file is not valid."));

        String onPremise = dialog.fetchOnPremiseLicense(manager, System.getProperty("licenseServerUrl"));
        assertTrue(onPremise.contains("The server has rejected access."), onPremise);

        // The server answers the evaluation request with HTTP 403, and the message carries that
        // code.
        String evaluation = dialog.requestEvaluation(manager, "user@example.org");
        assertTrue(evaluation.startsWith("The license server refused the evaluation request (403)"), evaluation);

        assertFalse(manager.isLicensed());
        // After three refusals the settings root holds no license file.
        assertFalse(Files.exists(settings.resolve("license")), "a refused licence is never stored");
    }

    @Test
    void refusalPathsOfTheFileAndTheServer() throws Exception {
        // Run before getLicenseManager as in the test above. Its result is not needed here because
        // the model is built for NONE directly.
        app.evaluateLicense();
        LicenseActivationManager manager = app.getLicenseManager();
        LicenseDialogModel dialog = manager.createDialogModel(LicenseStatus.NONE);

        // Plain text gets the "is not a valid license file" message, not the "License file is not
        // valid." message that a key=value file gets.
        Path notALicense = Files.writeString(settings.resolve("notes.txt"), "just some text\n");
        assertTrue(dialog.registerLicenseFile(manager, notALicense).contains("is not a valid license file"));

        Path expired = Files.writeString(settings.resolve("old.license"), "licensee=Jane Doe\nvalidUntil=2001-01-01\n");
        assertTrue(dialog.registerLicenseFile(manager, expired).startsWith("License file is not valid."));

        // With an empty user.email the fetch stops before any request. Restoring the address moves
        // the failure to the connection itself, as nothing is expected to answer on port 1 of the
        // local host. The restore also keeps the property set for the tests that follow.
        System.setProperty("user.email", "");
        assertTrue(dialog.fetchOnPremiseLicense(manager, "http://127.0.0.1:1/").startsWith("Missing Git email address."));
        System.setProperty("user.email", "user@example.org");
        assertTrue(dialog.fetchOnPremiseLicense(manager, "http://127.0.0.1:1/").startsWith("Failed to fetch license file."));

        // An evaluation file written straight into the settings root leaves the status at NONE.
        Files.writeString(settings.resolve("evaluation"), "expiry=2030-01-01\n");
        assertEquals(LicenseStatus.NONE, manager.getLicenseStatus(), "an evaluation token the server does not confirm counts for nothing");
    }
}

/*
 * Runs a full login cycle against a real svnserve child process whose repository, made with
 * svnadmin, refuses anonymous access. The program reads the HEAD revision on background futures
 * while await keeps the SWT event loop on the test thread dispatching. answerLogins arms a timer
 * that polls for the credentials dialog and fills or cancels it, and the static answering field
 * makes each newer call retire the poller before it. credentials and texts walk the widget tree
 * recursively to find the preferences table and the text fields. The server process is destroyed
 * in a finally block whether the steps pass or fail.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import talvatra.CredentialsPrompt;
import talvatra.RepositoryUrl;
import talvatra.SvnClientFactory;
import talvatra.SvnSession;

/**
 * Against an svnserve that wants a login, the first operation asks and saves it, the
 * preferences list it, a later operation needs no prompt, and after deleting it the next one asks
 * again.
 */
class SavedCredentialsTest {
    @Test
    void loginAskedOnceThenSavedListedReusedAndAskedAgainAfterDelete() throws Exception {
        Path settings = TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        // svnserve is given this folder as its root with -r, so the URL path "/repo" maps to the
        // repository created in the repo subfolder next.
        Path root = Files.createTempDirectory("talvatra-svnserve");
        // A non-zero exit code from svnadmin fails the test before any server is started.
        assertEquals(0, new ProcessBuilder("svnadmin", "create", root.resolve("repo").toString()).inheritIO().start().waitFor());
        // With anon-access set to none, the first read has to ask for a login; the realm written
        // here comes back in the preferences row checked below.
        Files.writeString(root.resolve("repo/conf/svnserve.conf"),
                "[general]\nanon-access = none\nauth-access = write\npassword-db = passwd\nrealm = Talvatra Test\n");
        Files.writeString(root.resolve("repo/conf/passwd"), "[users]\nalice = secret\n");
        int port;
        // Binding port 0 lets the operating system choose a free port, and the socket is closed at
        // once so svnserve can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // --foreground keeps the daemon as this very child process, so server.destroy() in the
        // finally block is what stops it.
        Process server = new ProcessBuilder("svnserve", "-d", "--foreground", "--listen-host", "127.0.0.1",
                "--listen-port", String.valueOf(port), "-r", root.toString()).inheritIO().start();
        try {
            // Connecting before the server listens would fail, so the test waits until the port
            // accepts.
            waitForPort(port);
            String url = "svn://127.0.0.1:" + port + "/repo";
            Talvatra app = TestStart.start();
            app.openProjectWindow(repos.workingCopy);
            Display display = Display.getCurrent();

            // The poller is armed before the operation starts because the dialog only appears
            // while await is pumping events.
            boolean[] asked = answerLogins(display, "alice", "secret");
            // A newly created repository with no commits has HEAD revision 0.
            assertEquals(0L, await(display, latestRevision(url)));
            assertTrue(asked[0], "the first operation asks for a login");

            Shell preferences = PreferencesTest.openPreferences(display);
            Table table = credentials(preferences);
            assertEquals(1, table.getItemCount());
            // The expected realm cell joins the server root in angle brackets with the realm
            // written to svnserve.conf.
            assertEquals("<svn://127.0.0.1:" + port + "> Talvatra Test", table.getItem(0).getText(0));
            assertEquals("alice", table.getItem(0).getText(1));
            assertEquals("saved", table.getItem(0).getText(2));
            Text filter = texts(preferences).stream().filter(t -> "Filter".equals(t.getMessage())).findFirst().orElseThrow();
            filter.setText("other realm");
            assertEquals(0, table.getItemCount(), "the realm filter narrows the list");
            // Mixed case still matches here, so the expected filter ignores case.
            filter.setText("talvatra TEST");
            assertEquals(1, table.getItemCount());
            table.setSelection(0);
            table.notifyListeners(SWT.Selection, new Event());
            boolean[] closed = UpdateCheckTest.pressEscape(display);
            PreferencesTest.press(preferences, "Show Password");
            closed[0] = true;
            // The log is read after Show Password so that a password shown in the dialog would
            // also be caught if it were logged.
            assertFalse(Files.readString(settings.resolve("log.txt")).contains("secret"), "no password reaches the log, nor a report from it");
            PreferencesTest.press(preferences, "Cancel");

            // A null user makes the poller cancel any dialog it finds, so an unexpected prompt
            // makes the read fail instead of waiting.
            asked = answerLogins(display, null, null);
            assertEquals(0L, await(display, latestRevision(url)));
            assertFalse(asked[0], "a later operation needs no prompt");

            preferences = PreferencesTest.openPreferences(display);
            table = credentials(preferences);
            table.setSelection(0);
            table.notifyListeners(SWT.Selection, new Event());
            PreferencesTest.press(preferences, "Delete");
            assertEquals(0, table.getItemCount());
            PreferencesTest.press(preferences, "OK");

            // The entry was deleted and the deletion confirmed with OK, so a prompt is expected;
            // the poller cancels it and the third read fails with the ExecutionException asserted
            // below.
            asked = answerLogins(display, null, null);
            Future<Long> third = latestRevision(url);
            assertThrows(ExecutionException.class, () -> await(display, third));
            assertTrue(asked[0], "after deleting the entry the login is asked again");
        } finally {
            server.destroy();
        }
    }

    /** The HEAD revision, read through the program's client factory on a background thread. */
    static Future<Long> latestRevision(String url) {
        // The session is closed by try-with-resources on the pool thread, and the returned future
        // completes with the revision or with the thrown exception.
        return CompletableFuture.supplyAsync(() -> {
            try (SvnSession session = new SvnSession("test", RepositoryUrl.parse(url), SvnClientFactory.DEFAULT)) {
                return session.getLatestRevision();
            } catch (RuntimeException e) {
                // Unchecked exceptions pass through unchanged so they are not wrapped twice.
                throw e;
            } catch (Exception e) {
                // The supplier cannot throw checked exceptions, so they are wrapped; await then
                // sees either kind as an ExecutionException from get.
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * From now on answers each login dialog (opened inside the operation's event loop) with the
     * user and password, or cancels it when user is null; the flag tells whether one was shown.
     */
    static boolean[] answerLogins(Display display, String user, String password) {
        // A one-element array lets the timer lambda set the flag while the caller keeps a
        // reference and reads it later.
        boolean[] asked = {false};
        // Storing this call's array in the static field retires any earlier poller, which compares
        // its own array with the field by identity at its next tick.
        answering = asked;
        // The lambda reschedules itself through this holder because a lambda cannot refer to
        // itself by name.
        Runnable[] poll = {null};
        poll[0] = () -> {
            if (answering != asked) {
                return;
            }
            for (Shell shell : display.getShells()) {
                // Only a visible shell carrying the prompt's title counts; its first two Text
                // fields in widget order are taken as user and password.
                if (CredentialsPrompt.TITLE.equals(shell.getText()) && shell.isVisible()) {
                    asked[0] = true;
                    if (user != null) {
                        texts(shell).get(0).setText(user);
                        texts(shell).get(1).setText(password);
                    }
                    // After pressing a button the poller returns without rescheduling, so one
                    // poller handles the first dialog it sees.
                    PreferencesTest.press(shell, user != null ? "OK" : "Cancel");
                    return;
                }
            }
            // When no dialog is found, the check repeats every 100 ms until one shows up or a
            // newer call replaces this poller.
            display.timerExec(100, poll[0]);
        };
        display.timerExec(100, poll[0]);
        return asked;
    }

    /**
     * Holds the flag array of the most recent answerLogins call; every poller stops once it no
     * longer sees its own array here.
     */
    private static boolean[] answering;

    /** Runs the event loop until the work is done; its result. */
    static <T> T await(Display display, Future<T> work) throws Exception {
        // The loop gives up after 60 seconds; get then waits one more second and throws a
        // TimeoutException if the work is still running.
        long end = System.currentTimeMillis() + 60_000;
        while (!work.isDone() && System.currentTimeMillis() < end) {
            // readAndDispatch returns false when no event is waiting, and the 10 ms sleep then
            // keeps the loop from spinning while the background thread works.
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        // Once the work is done, get returns its value at once or throws an ExecutionException
        // that wraps the failure.
        return work.get(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Searches depth first for the first Table whose first column is titled "Realm" and returns
     * null when there is none.
     */
    static Table credentials(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Table table && table.getColumnCount() > 0 && table.getColumn(0).getText().equals("Realm")) {
                return table;
            }
            // On a hit inside a child composite the search is run a second time to return the
            // table it found.
            if (child instanceof Composite composite && credentials(composite) != null) {
                return credentials(composite);
            }
        }
        return null;
    }

    /**
     * Collects Text widgets depth first in child order, so indexes 0 and 1 follow the order in
     * which the dialog lays out its fields.
     */
    static List<Text> texts(Composite parent) {
        List<Text> result = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (child instanceof Text text) {
                result.add(text);
            } else if (child instanceof Composite composite) {
                result.addAll(texts(composite));
            }
        }
        return result;
    }

    static void waitForPort(int port) throws InterruptedException {
        // Tries up to 100 times at 100 ms intervals, about ten seconds, before failing the test.
        for (int i = 0; i < 100; i++) {
            // A successful connection shows that svnserve accepts; the probe socket is closed at
            // once by try-with-resources.
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        assertTrue(false, "svnserve did not start");
    }
}

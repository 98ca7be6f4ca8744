/*
 * Tests committing, partly end to end through the running app and partly by calling the
 * preparation job and the commit command directly. The UI tests start the app, find the project
 * window among the display's shells, select rows and run Commit. They then walk the commit dialog
 * by pressing its default button, while waitFor pumps events until the screen reaches the expected
 * state. The direct tests build a WorkingCopy that runs its hand-offs on the calling thread. A
 * CommitPreparationJob passes its change sets to a callback that collects them, and CommitCommand
 * can then commit those sets. The widget helpers search a shell's whole control tree, so dialogs
 * are found by content rather than by layout.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.apache.subversion.javahl.types.ChangePath;
import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Revision;
import org.apache.subversion.javahl.types.RevisionRange;
import org.eclipse.swt.SWT;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import talvatra.Changelist;
import talvatra.ChangelistSynchronizer;
import talvatra.CommitChangeSet;
import talvatra.CommitCommand;
import talvatra.CommitPreferences;
import talvatra.CommitPreparationJob;
import talvatra.CommitStarter;
import talvatra.DepthMode;
import talvatra.NodeSelection;
import talvatra.PathComparator;
import talvatra.ProgressSink;
import talvatra.VersionRefreshingStrategy;
import talvatra.WorkingCopy;

/**
 * Modify > Commit on a modified, an added and a deleted file commits them in one revision with
 * the typed message (the field starts with tsvn:logtemplate) and the window shows them unchanged;
 * then the rules: which items a commit takes, the message order, changelists after a commit.
 */
class CommitTest {
    @Test
    void commitSelectedFilesFromTheProjectWindowWithTheMessageInItsOrder() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Path wc = repos.workingCopy;
        Files.writeString(wc.resolve("a.txt"), "changed\n");
        Files.writeString(wc.resolve("e.txt"), "new\n");
        // Depth.empty adds only the file itself as a scheduled addition.
        repos.client.add(wc.resolve("e.txt").toString(), Depth.empty, false, false, false);
        // c.txt is scheduled for deletion, so it should vanish from the file list once committed.
        repos.client.remove(Set.of(wc.resolve("c.txt").toString()), false, false, null, null, null);
        // b.txt is modified but never selected, so it must still show as modified after the
        // commit.
        Files.writeString(wc.resolve("b.txt"), "changed, not committed\n");
        // The template is set only on the root (Depth.empty) and stored as UTF-8 bytes. The
        // non-ASCII í checks that it survives into the message field and the log.
        repos.client.propertySetLocal(Set.of(wc.toString()), "tsvn:logtemplate", "T\u00edcket: ".getBytes(StandardCharsets.UTF_8), Depth.empty, null, false);

        Talvatra app = TestStart.start();
        app.openProjectWindow(wc);
        Display display = Display.getCurrent();
        // The project window is the shell in which ProjectWindowTest.find locates the file table.
        Shell window = java.util.Arrays.stream(display.getShells()).filter(shell -> ProjectWindowTest.find(shell) != null).findFirst().orElseThrow();
        Table files = ProjectWindowTest.find(window);

        // the message: explicit, else the root's default, else the log template
        WorkingCopy workingCopy = new WorkingCopy(wc, new talvatra.Authentication(window), display::asyncExec, SVNClientImpl::newInstance);
        workingCopy.refresh();
        // The selection holds only a.txt's status, so messageShown waits for a one-row file list.
        NodeSelection selection = new NodeSelection(wc, wc, List.of(status(repos, wc.resolve("a.txt"))));
        assertEquals("T\u00edcket: ", messageShown(window, workingCopy, selection, null));
        // A default message for the repository URL wins over the log template, and an explicit
        // message wins over both. Resetting it to null restores the template for the commit below.
        CommitStarter.getPreferences().setDefaultMessage(talvatra.RepositoryUrl.parse(repos.url), "Default");
        assertEquals("Default", messageShown(window, workingCopy, selection, null));
        assertEquals("Explicit", messageShown(window, workingCopy, selection, "Explicit"));
        CommitStarter.getPreferences().setDefaultMessage(talvatra.RepositoryUrl.parse(repos.url), null);

        // All three names must be present, or select fails its count assertion.
        select(files, "a.txt", "e.txt", "c.txt");
        LogTest.runMenu(window, "Commit");

        // The last child shell of the window is taken as the commit dialog that was just opened.
        Shell dialog = window.getShells()[window.getShells().length - 1];
        // The file list fills in the background; every one of the three rows must start checked.
        waitFor(display, () -> !widgets(dialog, Table.class).isEmpty() && widgets(dialog, Table.class).get(0).getItemCount() == 3);
        Map<String, String> listed = new TreeMap<>();
        for (TableItem item : widgets(dialog, Table.class).get(0).getItems()) {
            listed.put(item.getText(0), item.getText(1));
            assertTrue(item.getChecked());
        }
        assertEquals(Map.of("a.txt", "modified", "c.txt", "removed", "e.txt", "added"), listed);
        // Next leaves the file list for the message page, whose Text field appears once the page
        // is built.
        click(dialog);
        waitFor(display, () -> !widgets(dialog, Text.class).isEmpty());
        Text message = widgets(dialog, Text.class).get(0);
        assertEquals("T\u00edcket: ", message.getText(), "the message starts with the working copy's log template");
        message.setText("T\u00edcket: 42 commit three files");
        click(dialog);
        // Finish closes the dialog at once. The commit's effects show up later, which is why the
        // wait below follows.
        assertTrue(dialog.isDisposed());

        // After the commit, the committed files show an empty status and the deleted c.txt has no
        // row at all (statusOf gives null).
        waitFor(display, () -> statusOf(files, "a.txt").isEmpty() && statusOf(files, "e.txt").isEmpty() && statusOf(files, "c.txt") == null);
        assertEquals("modified", statusOf(files, "b.txt"));
        List<String> logged = new ArrayList<>();
        Set<String> changed = new TreeSet<>();
        // Only the HEAD revision is read, with its changed paths and svn:log. The callback gathers
        // the message and each action/path pair.
        repos.client.logMessages(repos.url, Revision.HEAD, List.of(new RevisionRange(Revision.HEAD, Revision.HEAD)), false, true, false,
                Set.of("svn:log"), 1, (paths, revision, props, children) -> {
                    logged.add(revision + " " + new String(props.get("svn:log"), StandardCharsets.UTF_8));
                    for (ChangePath path : paths) {
                        changed.add(path.getAction() + " " + path.getPath());
                    }
                });
        assertEquals(List.of("2 T\u00edcket: 42 commit three files"), logged);
        // All three selected changes landed in the single revision, and b.txt is not among them.
        assertEquals(Set.of("modify /a.txt", "delete /c.txt", "add /e.txt"), changed);
        close(window);
    }

    @Test
    void withoutAPrefilledMessageTheEmptyMessageIsQuestionedBeforeTheSteps() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Files.writeString(repos.workingCopy.resolve("a.txt"), "changed\n");
        Talvatra app = TestStart.start();
        app.openProjectWindow(repos.workingCopy);
        Display display = Display.getCurrent();
        Shell window = java.util.Arrays.stream(display.getShells()).filter(shell -> ProjectWindowTest.find(shell) != null).findFirst().orElseThrow();
        List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Each message box the app opens is logged to DIALOGS, so this handler both records the
        // question and schedules the answer.
        UpdateCheckTest.DIALOGS.addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(java.util.logging.LogRecord record) {
                // the user cancels the first box with Escape and answers Commit (Tab, Enter) to the next
                asked.add(record.getMessage());
                // asyncExec plus a 500 ms timer lets the box open before keys are pressed. The
                // first box gets Escape; any later one gets the focus, then Tab at 300 ms and
                // Enter at 600 ms, so Tab always lands first.
                display.asyncExec(() -> display.timerExec(500, asked.size() == 1 ? () -> UpdateCheckTest.pressKey(display, SWT.ESC) : () -> {
                    focusMessageBox();
                    display.timerExec(300, () -> UpdateCheckTest.pressKey(display, SWT.TAB));
                    display.timerExec(600, () -> UpdateCheckTest.pressKey(display, SWT.CR));
                }));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // The exact text expected in both empty-message questions.
        String question = "Commit: The commit message is empty. Do you want to commit anyway?";
        select(ProjectWindowTest.find(window), "a.txt");
        LogTest.runMenu(window, "Commit");
        // The first run is answered with Escape, which cancels the commit. The dialog must close
        // on its own before any file page is used.
        Shell cancelled = window.getShells()[window.getShells().length - 1];
        waitFor(display, cancelled::isDisposed);
        assertEquals(List.of(question), asked, "asked while collecting; Cancel closes the dialog");

        // The second run asks the same question again, and the Tab-then-Enter answer lets the file
        // list fill with the one changed file.
        LogTest.runMenu(window, "Commit");
        Shell dialog = window.getShells()[window.getShells().length - 1];
        waitFor(display, () -> !widgets(dialog, Table.class).isEmpty() && widgets(dialog, Table.class).get(0).getItemCount() == 1);
        assertEquals(List.of(question, question), asked);
        dialog.forceActive(); // the focus goes back from the closed box, as a window manager gives it
        click(dialog);
        waitFor(display, () -> !widgets(dialog, Text.class).isEmpty());
        // Back, and picking Files in the page list, show the file list and wait there; Next goes on again
        Button back = widgets(dialog, Button.class).stream().filter(button -> button.getText().equals("< Back")).findFirst().orElseThrow();
        back.notifyListeners(SWT.Selection, new Event());
        assertEquals("Next >", dialog.getDefaultButton().getText(), "Back stays on the file list");
        click(dialog);
        // the page list takes a pick once the collecting job has ended (Next is enabled again)
        waitFor(display, () -> dialog.getDefaultButton().isEnabled());
        org.eclipse.swt.widgets.List pages = widgets(dialog, org.eclipse.swt.widgets.List.class).get(0);
        // Index 0 of the page list is the Files page.
        pages.setSelection(0);
        pages.notifyListeners(SWT.Selection, new Event());
        assertEquals("Next >", dialog.getDefaultButton().getText(), "picking Files stays on the file list");
        click(dialog);
        Text message = widgets(dialog, Text.class).get(0);
        // the message page has the focus in its message: the user types at once
        waitFor(display, () -> display.getFocusControl() == message);
        // Real key events go through the OS queue to whichever control has focus, so this checks
        // the focus as well as the typing. The same Event is reused by switching its type for the
        // key release.
        for (char character : "typed".toCharArray()) {
            Event key = new Event();
            key.type = SWT.KeyDown;
            key.character = character;
            display.post(key);
            key.type = SWT.KeyUp;
            display.post(key);
        }
        waitFor(display, () -> message.getText().equals("typed"));
        // the typed message stays after Back and Next
        back.notifyListeners(SWT.Selection, new Event());
        click(dialog);
        assertEquals("typed", widgets(dialog, Text.class).get(0).getText());
        click(dialog);
        // A second click is Finish. An empty status for a.txt means the commit went through.
        waitFor(display, () -> "".equals(statusOf(ProjectWindowTest.find(window), "a.txt")));
        assertEquals(2, asked.size(), "Finish asks nothing more");
        // The committed log message is the typed text, not a template or default.
        assertEquals("typed", new String(repos.client.revProperty(repos.url, "svn:log", Revision.HEAD), StandardCharsets.UTF_8));
        close(window);
    }

    @Test
    void anUnchangedFileHasNothingToCommit() throws Exception {
        TestRepos repos = new TestRepos();
        Path wc = repos.workingCopy;
        WorkingCopy workingCopy = workingCopy(wc);
        // The raw Set matches the callback's untyped selection argument.
        List<Set> found = new ArrayList<>();
        // run is called directly on the test thread with a new SVN environment, so the callback
        // has fired by the time run returns.
        new CommitPreparationJob(List.of(wc.resolve("b.txt")), Set.of(), false, (selection, canBeEmpty) -> found.add(selection), DepthMode.DEFAULT,
                true, true, true, false, true, false, true, new CommitPreferences(), workingCopy.getNodeFactory(), PathComparator.INSTANCE,
                workingCopy.getParentWindow()).run(workingCopy.createSvnEnvironment(), ProgressSink.NONE);
        // One callback call with an empty set means the job ran but found nothing to commit.
        assertEquals(List.of(Set.of()), found, "an unchanged file has nothing to commit");
    }

    @Test
    void changelistsFollowSvnAfterCommit() throws Exception {
        TestRepos repos = new TestRepos();
        Path wc = repos.workingCopy;
        Files.writeString(wc.resolve("a.txt"), "changed\n");
        // Both files go into review, but only a.txt is selected below, so the commit has to drop
        // only a.txt from the changelist.
        repos.client.addToChangelist(Set.of(wc.resolve("a.txt").toString(), wc.resolve("b.txt").toString()), "review", Depth.empty, null);
        WorkingCopy workingCopy = workingCopy(wc);
        List<Set> found = new ArrayList<>();
        new CommitPreparationJob(List.of(wc.resolve("a.txt")), Set.of(), false, (selection, canBeEmpty) -> found.add(selection), DepthMode.DEFAULT,
                true, true, true, false, true, false, true, new CommitPreferences(), workingCopy.getNodeFactory(), PathComparator.INSTANCE,
                workingCopy.getParentWindow()).run(workingCopy.createSvnEnvironment(), ProgressSink.NONE);
        Set<CommitChangeSet> changeSets = found.get(0);
        // Each change set carries its own message, and the first one is given one before the
        // command runs.
        changeSets.iterator().next().setMessage("with changelist");
        // The changelist synchronizer reads the root's models; refresh and the post-commit step
        // are no-ops, so only the commit and the changelist update take effect.
        CommitCommand command = new CommitCommand(changeSets, workingCopy.getNodeFactory(),
                new ChangelistSynchronizer(workingCopy, () -> workingCopy.getRoot().getModels()), false, new CommitPreferences(),
                new VersionRefreshingStrategy(paths -> { }, Runnable::run), (sets, preferences, sink) -> { });
        List<List<Long>> result = new ArrayList<>();
        // The command runs on its own thread, which is joined at once. If it throws, result stays
        // empty and result.get(0) below fails with IndexOutOfBoundsException.
        Thread commit = new Thread(() -> {
            try {
                result.add(command.run(ProgressSink.NONE));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        commit.start();
        commit.join();
        List<Long> revisions = result.get(0);

        // One change set gives one new revision.
        assertEquals(List.of(2L), revisions);
        List<Changelist> changelists = workingCopy.getChangelistCache().getChangelists();
        assertEquals(1, changelists.size());
        assertEquals("review", changelists.get(0).getName());
        // After the commit, review keeps only b.txt, in line with what SVN does to a committed
        // file's changelist.
        assertEquals(List.of(wc.resolve("b.txt")), changelists.get(0).getFiles().stream().map(target -> target.getPath()).toList());
    }

    /**
     * Opens the commit dialog for the selection with the given explicit message (or null), then
     * waits for its one row and goes to the message page. It reads the prefilled text and closes
     * the dialog again, so the order explicit, default, template can be checked without
     * committing.
     */
    private static String messageShown(Shell window, WorkingCopy workingCopy, NodeSelection selection, String explicit) {
        Display display = window.getDisplay();
        CommitStarter.open(window, workingCopy, selection, explicit, () -> { });
        Shell dialog = window.getShells()[window.getShells().length - 1];
        waitFor(display, () -> !widgets(dialog, Table.class).isEmpty() && widgets(dialog, Table.class).get(0).getItemCount() == 1);
        click(dialog);
        waitFor(display, () -> !widgets(dialog, Text.class).isEmpty());
        String text = widgets(dialog, Text.class).get(0).getText();
        dialog.close();
        assertTrue(dialog.isDisposed());
        return text;
    }

    /**
     * Builds a refreshed WorkingCopy with no parent window whose hand-offs run on the calling
     * thread.
     */
    private static WorkingCopy workingCopy(Path wc) throws Exception {
        WorkingCopy workingCopy = new WorkingCopy(wc, new talvatra.Authentication(null), Runnable::run, SVNClientImpl::newInstance);
        workingCopy.refresh();
        return workingCopy;
    }

    private static org.apache.subversion.javahl.types.Status status(TestRepos repos, Path path) throws Exception {
        List<org.apache.subversion.javahl.types.Status> result = new ArrayList<>();
        // Status of the path alone (Depth.empty). result.get(0) throws if the client reported
        // nothing.
        repos.client.status(path.toString(), Depth.empty, false, true, true, false, null, (p, s) -> result.add(s));
        return result.get(0);
    }

    /**
     * Returns the status column of the row named by the first column, or null when no row has that
     * name.
     */
    private static String statusOf(Table table, String name) {
        for (TableItem item : table.getItems()) {
            if (item.getText(0).equals(name)) {
                return item.getText(1);
            }
        }
        return null;
    }

    /**
     * Selects every row whose first column is one of the names. The count check fails when a name
     * is missing, or when it is listed twice, because the indices then number fewer than the
     * names.
     */
    private static void select(Table table, String... names) {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < table.getItemCount(); i++) {
            if (List.of(names).contains(table.getItem(i).getText(0))) {
                indices.add(i);
            }
        }
        assertEquals(names.length, indices.size());
        table.setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
        // Table.setSelection fires no event, so Selection is sent for the window to pick up the
        // rows.
        table.notifyListeners(SWT.Selection, new Event());
    }

    /** Gives the open message box the input focus as a window manager does (xvfb-run has none), so Tab moves among its buttons. */
    private static void focusMessageBox() {
        // Goes through SWT's internal GTK bindings, so it only works on the GTK backend.
        long list = org.eclipse.swt.internal.gtk.GTK.gtk_window_list_toplevels();
        // The loop stops at the first entry whose data pointer is 0, which ends the list.
        for (int i = 0; org.eclipse.swt.internal.gtk.OS.g_list_nth_data(list, i) != 0; i++) {
            long window = org.eclipse.swt.internal.gtk.OS.g_list_nth_data(list, i);
            long name = org.eclipse.swt.internal.gtk.OS.G_OBJECT_TYPE_NAME(window);
            // The type name is a C string, copied byte by byte into Java so it can be compared.
            byte[] bytes = new byte[org.eclipse.swt.internal.C.strlen(name)];
            org.eclipse.swt.internal.C.memmove(bytes, name, bytes.length);
            if (new String(bytes).equals("GtkMessageDialog")) {
                // Every top-level GtkMessageDialog found gets the focus, not just the first.
                org.eclipse.swt.internal.gtk.GDK.gdk_window_focus(org.eclipse.swt.internal.gtk3.GTK3.gtk_widget_get_window(window), 0);
            }
        }
        // Frees only the list that was returned, not the windows in it.
        org.eclipse.swt.internal.gtk.OS.g_list_free(list);
    }

    /** Closes the window, which ends the program, so the next test can start it again. */
    private static void close(Shell window) {
        Display display = window.getDisplay();
        window.close();
        // Waits until the display itself is disposed, as the existing comment says closing ends
        // the program.
        waitFor(display, display::isDisposed);
    }

    /** Presses the dialog's default button (Next, or Finish on the last page). */
    private static void click(Shell dialog) {
        // getDefaultButton returns null when no default button is set, and this call would then
        // throw.
        dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Pumps the event loop until the condition holds, and fails the test with an AssertionError
     * after 30 seconds. When no event is waiting, it sleeps 10 ms instead of spinning.
     */
    private static void waitFor(Display display, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * Collects every matching control in depth-first pre-order, so get(0) is the first match in
     * that order. A disposed parent gives an empty list, so waits can keep polling a dialog that
     * may already have closed.
     */
    private static <T> List<T> widgets(Composite parent, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (parent.isDisposed()) {
            return result;
        }
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                result.addAll(widgets(composite, type));
            }
        }
        return result;
    }
}

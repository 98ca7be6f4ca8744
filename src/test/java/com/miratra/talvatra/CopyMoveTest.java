/*
 * Drives the project window's copy and move commands against a fresh test repository, then checks
 * the result through the Subversion client's status call. Each test starts from open(), selects
 * rows or tree items, and runs a menu command. It either fills the dialog in a callback or uses
 * runMenu so the command acts on the selection alone. choose, nameField and message find widgets
 * by their position in a shell, so they depend on the dialog's widget order. closeWindow runs
 * after every test and pumps events until the display is disposed.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Modify > Move… moves a file into the directory picked in the dialog and Copy… copies a
 * directory under a new name; then the pair of a missing and an unversioned file, and the checks
 * on the target.
 */
class CopyMoveTest {
    @Test
    void moveAFileAndCopyADirectoryThroughTheDialog() throws Exception {
        TestRepos repos = open();
        Shell window = SetPropertyTest.window();
        SetPropertyTest.select(ProjectWindowTest.find(window), "a.txt");
        // After the move the old path reports deleted and the new path is a copied node, which is
        // how a working-copy move shows in status.
        SetPropertyTest.runDialog(window, "Move\u2026", dialog -> choose(dialog, "sub"));
        assertEquals(Status.Kind.deleted, status(repos, "a.txt").getNodeStatus());
        assertTrue(status(repos, "sub/a.txt").isCopied());

        choose(window, "sub");
        // The last Text in the copy dialog is the new name, so this copies sub to sub2 in the
        // chosen target, the working-copy root.
        SetPropertyTest.runDialog(window, "Copy\u2026", dialog -> nameField(dialog).setText("sub2"));
        assertTrue(status(repos, "sub2").isCopied());
        // A copy leaves its source unchanged, unlike the move above.
        assertEquals(Status.Kind.normal, status(repos, "sub").getNodeStatus());
        assertTrue(Files.exists(repos.workingCopy.resolve("sub2/d.txt")));
    }

    @Test
    void copyOrMoveOnAMissingAndAnUnversionedFileRecordsTheMoveMadeOutside() throws Exception {
        TestRepos repos = open();
        // b.txt is renamed and edited outside Subversion, so status sees b.txt missing and b2.txt
        // unversioned; the check on its content shows the edit survives recording the copy.
        Path renamed = repos.workingCopy.resolve("b2.txt");
        Files.move(repos.workingCopy.resolve("b.txt"), renamed);
        Files.writeString(renamed, "changed\n");
        Shell window = SetPropertyTest.window();
        // Refresh first so the table lists the missing and unversioned rows before they are
        // selected.
        LogTest.runMenu(window, "Refresh");
        SetPropertyTest.select(ProjectWindowTest.find(window), "b.txt", "b2.txt");
        // runMenu rather than runDialog: for this pair the command is expected to record the
        // history without asking for a target.
        LogTest.runMenu(window, "Copy\u2026");
        assertEquals(Status.Kind.deleted, status(repos, "b.txt").getNodeStatus());
        assertTrue(status(repos, "b2.txt").isCopied());
        assertEquals("changed\n", Files.readString(renamed));
        Files.move(repos.workingCopy.resolve("c.txt"), repos.workingCopy.resolve("c2.txt"));
        LogTest.runMenu(window, "Refresh");
        SetPropertyTest.select(ProjectWindowTest.find(window), "c.txt", "c2.txt");
        LogTest.runMenu(window, "Move\u2026");
        assertEquals(Status.Kind.deleted, status(repos, "c.txt").getNodeStatus());
        assertTrue(status(repos, "c2.txt").isCopied());
    }

    @Test
    void copyOrMoveOnARemovedAndAnUnversionedFileRecordsItWithHistory() throws Exception {
        TestRepos repos = open();
        Path copied = repos.workingCopy.resolve("b2.txt");
        Path moved = repos.workingCopy.resolve("c2.txt");
        // The remove calls pass keepLocal true for b.txt and false for c.txt; a new unversioned
        // b.txt is then written over the scheduled delete.
        repos.client.remove(Set.of(repos.workingCopy.resolve("b.txt").toString()), false, true, null, null, null);
        repos.client.remove(Set.of(repos.workingCopy.resolve("c.txt").toString()), false, false, null, null, null);
        Files.writeString(repos.workingCopy.resolve("b.txt"), "kept\n");
        Files.writeString(copied, "b.txt\nline 2\nline 3\n");
        Files.writeString(moved, "changed\n");
        Shell window = SetPropertyTest.window();
        LogTest.runMenu(window, "Refresh");
        SetPropertyTest.select(ProjectWindowTest.find(window), "b.txt", "b2.txt");
        LogTest.runMenu(window, "Copy\u2026");
        SetPropertyTest.select(ProjectWindowTest.find(window), "c.txt", "c2.txt");
        LogTest.runMenu(window, "Move\u2026");
        assertEquals(Status.Kind.deleted, status(repos, "b.txt").getNodeStatus());
        assertTrue(status(repos, "b2.txt").isCopied());
        // Copy leaves no moved-from link, while Move below links c2.txt back to c.txt.
        assertNull(status(repos, "b2.txt").getMovedFromAbspath(), "a copy, not a move");
        // The file standing at the removed path keeps its own contents.
        assertEquals("kept\n", Files.readString(repos.workingCopy.resolve("b.txt")));
        assertEquals(Status.Kind.deleted, status(repos, "c.txt").getNodeStatus());
        assertEquals(repos.workingCopy.resolve("c.txt").toString(), status(repos, "c2.txt").getMovedFromAbspath());
        assertEquals("changed\n", Files.readString(moved));
    }

    @Test
    void theTargetMustBeAnotherDirectoryWithoutThatName() throws Exception {
        TestRepos repos = open();
        Shell window = SetPropertyTest.window();
        choose(window, "sub");
        List<String> messages = new ArrayList<>();
        // Each message is the third label's text plus the default button's state, so a blocked
        // state reads like "Please enter a name. false".
        SetPropertyTest.runDialog(window, "Move\u2026", dialog -> {
            // With sub selected, the dialog first targets the root, which already holds a sub.
            messages.add(message(dialog));
            choose(dialog, "sub");
            messages.add(message(dialog));
            nameField(dialog).setText("");
            messages.add(message(dialog));
            // The root item's text is the working copy's directory name, as in "sub already exists
            // in wc.".
            choose(dialog, repos.workingCopy.getFileName().toString());
            nameField(dialog).setText("renamed");
            // A valid target and name clear the message and enable OK, giving " true".
            messages.add(message(dialog));
        });
        assertEquals(List.of("sub already exists in wc. false", "A directory cannot be moved into itself. false", "Please enter a name. false", " true"), messages);
        assertTrue(status(repos, "renamed").isCopied());
        // After the move, nothing remains on disk at the old directory.
        assertFalse(Files.exists(repos.workingCopy.resolve("sub")));
    }

    @AfterEach
    void closeWindow() {
        Shell window = SetPropertyTest.window();
        Display display = window.getDisplay();
        window.close();
        // Closing the window alone does not end the loop; it only stops once the display has been
        // disposed.
        while (!display.isDisposed()) {
            display.readAndDispatch();
        }
    }

    /**
     * Every test gets a fresh settings root and repository before the application starts and opens
     * the working copy.
     */
    private static TestRepos open() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        TestStart.start().openProjectWindow(repos.workingCopy);
        return repos;
    }

    /** Selects the directory named name in the shell's first tree. */
    static void choose(Shell shell, String name) {
        // The first tree is the directory tree in the project window and the target tree in the
        // copy and move dialogs.
        Tree tree = SetPropertyTest.widgets(shell, Tree.class).get(0);
        TreeItem item = find(tree.getItems(), name);
        tree.setSelection(item);
        // setSelection sends no event, so the Selection event is fired by hand with its item set,
        // as a real click would.
        Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.Selection, event);
    }

    private static TreeItem find(TreeItem[] items, String name) {
        for (TreeItem item : items) {
            // Depth-first search in item order; the first item whose text equals name wins, and
            // null comes back when none matches.
            TreeItem found = item.getText().equals(name) ? item : find(item.getItems(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Text nameField(Shell dialog) {
        List<Text> texts = SetPropertyTest.widgets(dialog, Text.class);
        // The name field is the last Text in the dialog.
        return texts.get(texts.size() - 1);
    }

    private static String message(Shell dialog) {
        return SetPropertyTest.widgets(dialog, Label.class).get(2).getText() + " " + dialog.getDefaultButton().isEnabled();
    }

    private static Status status(TestRepos repos, String path) throws Exception {
        List<Status> result = new ArrayList<>();
        // Depth.empty limits the report to the path itself, so result.get(0) is its single status;
        // the flags ask for local status including unmodified nodes such as sub.
        repos.client.status(repos.workingCopy.resolve(path).toString(), Depth.empty, false, true, true, false, null, (p, s) -> result.add(s));
        return result.get(0);
    }
}

/*
 * Runs the File > Import wizard end to end against an empty local repository made with SVNKit. It
 * then lists the repository and checks the source directory's working-copy URL. A project window
 * opened on another working copy provides the menu bar. The wizard pages are driven by pressing
 * buttons with synthetic Selection events. A timer answers the nested create-directory dialog. The
 * second test calls the wizard's checks and path parsing directly. shell, press, button and all
 * locate widgets by title, label or type for both tests.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Revision;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

import talvatra.CreateDirectoryTexts;
import talvatra.EditorDialog;
import talvatra.ImportTexts;
import talvatra.ImportWizard;
import talvatra.MergeInfoPath;
import talvatra.RepositoryPaths;

/** File > Import imports a local directory into a new repository directory and opens it as a project. */
class ImportTest {
    @Test
    void importsDirectoryIntoNewTrunkAndOpensItAsProject() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Path base = Files.createTempDirectory("talvatra-import");
        // The new repository is empty; the source directory holds two files and sub/c.txt.
        String url = SVNRepositoryFactory.createLocalRepository(base.resolve("empty").toFile(), true, false).toString();
        Path dir = Files.createDirectories(base.resolve("proj"));
        Files.writeString(dir.resolve("a.txt"), "a\n");
        Files.writeString(dir.resolve("b.txt"), "b\n");
        Files.writeString(Files.createDirectories(dir.resolve("sub")).resolve("c.txt"), "c\n");

        Talvatra app = TestStart.start();
        app.openProjectWindow(repos.workingCopy);
        Display display = Display.getCurrent();
        // The project window is the shell with a menu bar.
        Shell window = java.util.Arrays.stream(display.getShells()).filter(s -> s.getMenuBar() != null).findFirst().orElseThrow();
        LogTest.runMenu(window, "Import");
        Shell wizard = shell(display, ImportTexts.getTitle());
        assertNotNull(wizard, "the import wizard opens");
        List<Text> texts = all(wizard, Text.class);
        // The first label is the page header where the validation message appears.
        Label header = all(wizard, Label.class).getFirst();

        // Both an empty path and a missing directory keep the wizard on its page with the
        // invalid-directory message.
        for (String refused : new String[] {"", base.resolve("missing").toString()}) {
            texts.get(0).setText(refused);
            press(wizard, "Next >");
            assertTrue(header.getText().contains(ImportTexts.getInvalidDirectoryMessage()), "refused: '" + refused + "'");
        }
        texts.get(0).setText(dir.toString());
        press(wizard, "Next >");
        // On the next page the second Text takes the repository URL.
        texts.get(1).setText(url);
        press(wizard, "Next >");

        display.timerExec(300, () -> {
            Shell dialog = null;
            for (Shell shell : display.getShells()) {
                // The create-directory dialog is marked by its EditorDialog.ID data; the last
                // matching shell is kept.
                dialog = "suCreateDirectory".equals(shell.getData(EditorDialog.ID)) ? shell : dialog;
            }
            Text path = all(dialog, Text.class).getFirst();
            Button ok = button(dialog, CreateDirectoryTexts.getOkLabel());
            // A path with a .. segment cannot be confirmed.
            path.setText("a/../b");
            assertFalse(ok.isEnabled(), "an invalid path cannot be confirmed");
            path.setText("trunk");
            assertTrue(ok.isEnabled());
            Button now = all(dialog, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().orElseThrow();
            now.setSelection(false);
            // setSelection sends no event, so the Selection event is sent by hand; with the box
            // cleared, the listing below expects trunk and the files together in revision 1.
            now.notifyListeners(SWT.Selection, new Event());
            ok.notifyListeners(SWT.Selection, new Event());
        });
        // The timer is queued first, since this button opens the dialog.
        press(wizard, "Create Directory\u2026");
        press(wizard, "Next >");
        press(wizard, "Finish");
        assertTrue(wizard.isDisposed(), "the wizard closes on Finish");

        ISVNClient client = SVNClientImpl.newInstance();
        TreeSet<String> entries = new TreeSet<>();
        List<Long> revisions = new ArrayList<>();
        // Depth.infinity lists trunk itself as path "" plus all files and folders below it.
        client.list(url + "/trunk", Revision.HEAD, Revision.HEAD, Depth.infinity, 0xFF, false, (entry, lock) -> {
            entries.add(entry.getPath());
            revisions.add(entry.getLastChangedRevisionNumber());
        });
        assertEquals(new TreeSet<>(List.of("", "a.txt", "b.txt", "sub", "sub/c.txt")), entries);
        assertTrue(revisions.stream().allMatch(r -> r == 1L), "one new revision holds them: " + revisions);
        List<String> wcUrl = new ArrayList<>();
        // info2 on the source directory shows it was turned into a working copy of the new trunk.
        client.info2(dir.toString(), null, null, Depth.empty, null, info -> wcUrl.add(info.getUrl()));
        assertEquals(List.of(url + "/trunk"), wcUrl, "the directory became a working copy of the import");
        assertNotNull(shell(display, "proj - "), "the imported project opens in its window");
        client.dispose();
    }

    @Test
    void targetChecksAndDirectoryPaths() throws Exception {
        TestRepos repos = new TestRepos();
        ISVNClient client = SVNClientImpl.newInstance();
        // The repository root with files counts as non-empty.
        assertTrue(ImportWizard.hasEntries(client, repos.url), "a directory with files is not empty");
        // A path below a file does not exist and counts as empty, like the new empty directory.
        assertFalse(ImportWizard.hasEntries(client, repos.url + "/sub/d.txt/x"), "a missing directory counts as empty");
        client.mkdir(java.util.Set.of(repos.url + "/new"), false, null, items -> "mkdir", null);
        assertFalse(ImportWizard.hasEntries(client, repos.url + "/new"));
        assertTrue(ImportWizard.isTrunk(MergeInfoPath.parse("project/trunk")));
        // isTrunk needs trunk as the last segment.
        assertFalse(ImportWizard.isTrunk(MergeInfoPath.parse("project/trunk/src")));
        // Leading and trailing slashes are dropped; empty, blank, doubled-slash, . or .. segments
        // and control characters give null.
        assertEquals("a/trunk", RepositoryPaths.parseDirectory("/a/trunk/").asString());
        for (String invalid : new String[] {"", " / ", "a//b", "..", "a/./b", "a\tb"}) {
            assertNull(RepositoryPaths.parseDirectory(invalid), invalid);
        }
        client.dispose();
    }

    static Shell shell(Display display, String titleStart) {
        for (Shell shell : display.getShells()) {
            // First shell in display order, not disposed, whose title starts with titleStart; null
            // when none.
            if (!shell.isDisposed() && shell.getText().startsWith(titleStart)) {
                return shell;
            }
        }
        return null;
    }

    static void press(Shell shell, String label) {
        button(shell, label).notifyListeners(SWT.Selection, new Event());
    }

    static Button button(Shell shell, String label) {
        // A missing label fails the test and names the label.
        return all(shell, Button.class).stream().filter(b -> b.getText().equals(label)).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
    }

    /**
     * Depth-first over all descendants in child order, excluding parent; callers use get(0),
     * get(1) and getFirst on this order.
     */
    static <T extends Control> List<T> all(Composite parent, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                result.addAll(all(composite, type));
            }
        }
        return result;
    }
}

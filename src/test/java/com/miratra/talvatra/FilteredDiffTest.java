/*
 * Checks the filtered compare windows against two working copies of one repository. A second
 * checkout commits changes to b.txt and c.txt, and a local edit plus update leaves c.txt
 * conflicted. new.txt is added, not committed. compare selects a file, runs a menu item and waits
 * for a window titled "Compare: " plus the file name. It returns that window's styled texts, left
 * side first, once the right side shows text.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Revision;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import talvatra.BlockType;
import talvatra.EditorTheme;

/**
 * The filtered diff (SvnNodeFilterAction) from View > Compare with HEAD shows the
 * repository's latest version against the working file; on an added file Compare with Base has no
 * BASE side, so the whole working file shows as added. Two files are compared each; a conflicted
 * file shows its conflict's base or theirs against mine.
 */
class FilteredDiffTest {
    @Test
    void compareWithHeadAddedFileWithBaseTwoFilesAndAConflict() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Path other = repos.checkout(repos.workingCopy.resolveSibling("wc2"));
        Files.writeString(other.resolve("b.txt"), "b.txt\nline 2 from elsewhere\nline 3\n");
        Files.writeString(other.resolve("c.txt"), "c.txt\nline 2 theirs\nline 3\n");
        // This commit makes HEAD differ from BASE for b.txt and brings in "theirs" for the
        // conflict on c.txt.
        repos.client.commit(Set.of(other.toString()), Depth.infinity, false, false, null, null, info -> "elsewhere", null);
        Files.writeString(repos.workingCopy.resolve("new.txt"), "fresh\nfile\n");
        repos.client.add(repos.workingCopy.resolve("new.txt").toString(), Depth.empty, false, false, false);
        Files.writeString(repos.workingCopy.resolve("c.txt"), "c.txt\nline 2 mine\nline 3\n");
        // Updating over the local edit to c.txt leaves it in conflict.
        repos.client.update(Set.of(repos.workingCopy.resolve("c.txt").toString()), Revision.HEAD, Depth.empty, false, false, false, false);

        Talvatra app = TestStart.start();
        app.openProjectWindow(repos.workingCopy);
        Shell window = SetPropertyTest.window();
        Display display = window.getDisplay();

        List<StyledText> head = compare(window, "b.txt", "Compare with HEAD");
        assertTrue(head.get(0).getText().contains("line 2 from elsewhere"), "the left side is HEAD");
        assertTrue(head.get(1).getText().contains("line 2\n"), "the right side is the working file");
        assertEquals(EditorTheme.DEFAULT.getChangeColor(BlockType.modified, false),
                head.get(0).getLineBackground(1).getRGB());
        head.get(0).getShell().close();

        List<StyledText> added = compare(window, "new.txt", "Compare with Base");
        assertEquals("", added.get(0).getText(), "an added file has no BASE");
        assertEquals("fresh\nfile\n", added.get(1).getText());
        // With nothing on the left, the first line on the right has the added color.
        assertEquals(EditorTheme.DEFAULT.getChangeColor(BlockType.added, false), added.get(1).getLineBackground(0).getRGB());
        assertTrue(added.get(1).getShell().getText().contains("new.txt (BASE)"));
        added.get(0).getShell().close();

        SetPropertyTest.select(ProjectWindowTest.find(window), "a.txt", "new.txt");
        LogTest.runMenu(window, "Compare with Base");
        // Compare windows for several selected files are found by title, one per file.
        List<Shell> each = Arrays.stream(display.getShells()).filter(shell -> shell.getText().matches("Compare: (a|new)\\.txt \\(BASE\\).*")).toList();
        assertEquals(2, each.size(), "each file is compared");
        each.forEach(Shell::close);

        List<StyledText> conflict = compare(window, "c.txt", "Compare with Base");
        // For a conflicted file the base side is the conflict's base, before either change,
        // against mine.
        assertEquals(List.of("c.txt\nline 2\nline 3\n", "c.txt\nline 2 mine\nline 3\n"), List.of(conflict.get(0).getText(), conflict.get(1).getText()));
        conflict.get(0).getShell().close();
        // HEAD of the conflicted file shows theirs.
        assertEquals("c.txt\nline 2 theirs\nline 3\n", compare(window, "c.txt", "Compare with HEAD").get(0).getText());
        display.readAndDispatch();
    }

    private static List<StyledText> compare(Shell window, String file, String menuItem) throws Exception {
        SetPropertyTest.select(ProjectWindowTest.find(window), file);
        LogTest.runMenu(window, menuItem);
        Display display = window.getDisplay();
        Shell[] found = new Shell[1];
        CompareTest.waitFor(display, () -> {
            for (Shell shell : display.getShells()) {
                // All open shells are scanned and the last match in display order is kept.
                if (shell.getText().startsWith("Compare: " + file) && !shell.isDisposed()) {
                    found[0] = shell;
                }
            }
            return found[0] != null;
        });
        assertNotNull(found[0], "the compare window opens");
        List<StyledText> texts = SetPropertyTest.widgets(found[0], StyledText.class);
        // Only the right side is awaited; an added file's left side stays empty.
        assertTrue(CompareTest.waitFor(display, () -> !texts.get(1).getText().isEmpty()), "the sides are shown");
        return texts;
    }
}

/*
 * Builds a working copy in which a.txt is removed from disk and reappears as renamed.txt with one
 * line changed, then runs Smart Move on both paths. Inside the dialog callback the test copies the
 * first row's cells and check state, presses Compare, waits for the pair diff shell and reads its
 * two StyledText panes before closing it; runDialog then clicks OK. Afterwards the JavaHL status
 * of renamed.txt shows whether the move was recorded with history.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/**
 * A file renamed outside SVN with one line changed is offered by Modify > Smart Move with its
 * similarity; its pair diff shows the changed line, and OK records the move with history.
 */
class SmartMoveTest {
    @Test
    void renamedFileIsOfferedComparedAndRecordedAsMove() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Path wc = repos.workingCopy;
        // A changed index of -1 matches no line, so this writes the unchanged text for the first
        // commit.
        Files.writeString(wc.resolve("a.txt"), lines(10, -1));
        repos.commit("ten lines");
        // Deleting and creating files without svn leaves a.txt missing and renamed.txt
        // unversioned, the pair Smart Move is expected to offer.
        Files.delete(wc.resolve("a.txt"));
        Files.writeString(wc.resolve("renamed.txt"), lines(10, 4));

        Talvatra app = TestStart.start();
        app.openProjectWindow(wc);
        Shell window = SetPropertyTest.window();
        Display display = window.getDisplay();
        SetPropertyTest.select(ProjectWindowTest.find(window), "a.txt", "renamed.txt");
        List<String> row = new ArrayList<>();
        List<String> sides = new ArrayList<>();
        SetPropertyTest.runDialog(window, "Smart Move", dialog -> {
            Table table = SetPropertyTest.widgets(dialog, Table.class).get(0);
            TableItem item = table.getItem(0);
            for (int i = 0; i < table.getColumnCount(); i++) {
                row.add(item.getText(i));
            }
            // The check state is appended after the cells, so the last element of row reads it.
            row.add(String.valueOf(item.getChecked()));
            table.setSelection(0);
            table.notifyListeners(SWT.Selection, new Event());
            SetPropertyTest.click(SetPropertyTest.button(dialog, "Compare"));
            try {
                Shell[] compare = new Shell[1];
                // The condition stores the shell it finds into the array as a side effect, so the
                // shell is at hand once the wait ends.
                CompareTest.waitFor(display, () -> (compare[0] = compareShell(display)) != null);
                assertNotNull(compare[0], "the pair diff opens");
                List<StyledText> texts = SetPropertyTest.widgets(compare[0], StyledText.class);
                // The test waits until the second pane has text before it reads both panes.
                CompareTest.waitFor(display, () -> !texts.get(1).getText().isEmpty());
                sides.add(texts.get(0).getText());
                sides.add(texts.get(1).getText());
                compare[0].close();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });

        // Column 1 is expected to begin with the new path and to describe the rename.
        assertTrue(row.get(1).startsWith(wc.resolve("renamed.txt").toString()) && row.get(1).contains("a.txt renamed to renamed.txt"), row.toString());
        assertEquals("87%", row.get(2));
        assertEquals("true", row.get(row.size() - 1), "the pair starts checked");
        assertTrue(sides.get(0).contains("line 4\n") && sides.get(1).contains("line 4 changed\n"), sides.toString());
        List<Status> statuses = new ArrayList<>();
        // The handler collects every status entry reported for the working copy, and renamed.txt
        // is picked from them by its path.
        repos.client.status(wc.toString(), Depth.infinity, false, true, false, false, null, (path, status) -> statuses.add(status));
        Status moved = statuses.stream().filter(s -> s.getPath().endsWith("renamed.txt")).findFirst().orElseThrow();
        assertEquals(Status.Kind.added, moved.getNodeStatus());
        assertTrue(moved.isCopied(), "added with history");
        // The moved-from path ties the addition to a.txt, which is what makes it a move rather
        // than a plain copy.
        assertEquals(wc.resolve("a.txt").toString(), moved.getMovedFromAbspath());
        assertEquals(lines(10, 4), Files.readString(wc.resolve("renamed.txt")), "the file keeps its content");
        display.readAndDispatch();
    }

    /** count lines "line N", the line changed (if any) ends with " changed"; the first line is "a.txt". */
    static String lines(int count, int changed) {
        StringBuilder text = new StringBuilder("a.txt\n");
        for (int i = 2; i <= count; i++) {
            text.append("line ").append(i).append(i == changed ? " changed" : "").append('\n');
        }
        return text.toString();
    }

    private static Shell compareShell(Display display) {
        for (Shell shell : display.getShells()) {
            // Disposed shells are skipped, and the pair diff is recognised by a title that starts
            // with the original file at BASE.
            if (!shell.isDisposed() && shell.getText().startsWith("Compare: a.txt (BASE)")) {
                return shell;
            }
        }
        return null;
    }
}

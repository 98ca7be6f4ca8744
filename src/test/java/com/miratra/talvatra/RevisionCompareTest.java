/*
 * Compares revisions from the log of a.txt in a four-revision repository, and provides helpers
 * used by other log tests. table waits until the log has rows, and waitForShell polls the shells
 * by title prefix. assertSides waits for a compare window, checks its two sides and closes it.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * Revision > Compare in the log window: two revisions compared with each other after the
 * prompt, one revision with its predecessor, and a copied path (e.txt, copied unchanged) with its
 * copy source; each result opens in the diff viewer.
 */
class RevisionCompareTest {
    @Test
    void compareRevisions() throws Exception {
        TestStart.newSettingsRoot();
        Shell log = LogTest.openLog(LogTest.fourRevisions(), "a.txt");
        Table table = table(log);

        SetPropertyTest.select(table, "4", "2");
        // With two revisions selected, Compare asks how to compare them. The timer is queued
        // before the menu runs and clicks Each Other in the newest child shell 500 ms later.
        log.getDisplay().timerExec(500, () -> SetPropertyTest.click(SetPropertyTest.button(lastShell(log), "Each Other")));
        LogTest.runMenu(log, "Compare");
        // Although r4 was selected first, the older r2 is expected on the left.
        assertSides(log, "a.txt (r2) - a.txt (r4)", "two", "four");

        SetPropertyTest.select(table, "3");
        LogTest.runMenu(log, "Compare");
        assertSides(log, "a.txt (r2) - a.txt (r3)", "two", "three");

        SetPropertyTest.select(table, "4");
        Tree tree = SetPropertyTest.widgets(log, Tree.class).get(0);
        // The second child of the first root row in the changed-paths tree is taken as the copied
        // e.txt.
        TreeItem copied = tree.getItem(0).getItem(1);
        tree.setSelection(copied);
        // setSelection raises no event, so Selection is sent by hand for the listeners to see the
        // new row.
        tree.notifyListeners(SWT.Selection, new Event());
        LogTest.runMenu(log, "Compare");
        // Only the title is checked: the copy e.txt at r4 is compared with its source a.txt at r3.
        waitForShell(log.getDisplay(), "Compare: a.txt (r3) - e.txt (r4)").close();
    }

    static Table table(Shell log) throws InterruptedException {
        Table table = SetPropertyTest.widgets(log, Table.class).get(0);
        assertTrue(CompareTest.waitFor(log.getDisplay(), () -> table.getItemCount() > 0), "the log is read");
        return table;
    }

    static Shell lastShell(Shell parent) {
        // The last of the parent's child shells is taken as the newest one.
        return parent.getShells()[parent.getShells().length - 1];
    }

    /** Waits for the shell whose title starts with prefix. */
    static Shell waitForShell(Display display, String prefix) throws InterruptedException {
        Shell[] found = new Shell[1];
        assertTrue(CompareTest.waitFor(display, () -> {
            for (Shell shell : display.getShells()) {
                // Disposed shells are skipped, and the last matching live shell wins.
                if (!shell.isDisposed() && shell.getText().startsWith(prefix)) found[0] = shell;
            }
            return found[0] != null;
        }), "a window " + prefix + " opens");
        return found[0];
    }

    static void assertSides(Shell log, String title, String left, String right) throws InterruptedException {
        Shell compare = waitForShell(log.getDisplay(), "Compare: " + title);
        List<StyledText> sides = SetPropertyTest.widgets(compare, StyledText.class);
        // Waits until the left side has text before comparing it.
        assertTrue(CompareTest.waitFor(log.getDisplay(), () -> !sides.get(0).getText().isEmpty()), "the sides are shown");
        // trim drops the trailing newline of the file content, so only the text is compared.
        assertEquals(left, sides.get(0).getText().trim());
        assertEquals(right, sides.get(1).getText().trim());
        compare.close();
    }
}

/*
 * Opens the Transactions window from a real project window and checks its tree against commits
 * made directly through TestRepos: one repository row whose children are revisions, newest first.
 * The window's widgets are found by child position, with the toolbar at 0, the status label at 1
 * and the tree at 2. The steps then cover a manual Refresh, automatic refresh after setting the
 * delay and reopening the window, and an error once the repository folder is moved away. waitFor
 * pumps the event loop until a condition holds, for up to 20 seconds.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import talvatra.TransactionsView;

/** The Transactions window shows the repository's commits, refreshed by hand and by itself. */
class TransactionsTest {
    @Test
    void showsArrivingCommitsAndErrors() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Files.writeString(repos.workingCopy.resolve("sub/d.txt"), "changed\n");
        // A two-line message, of which column 3 is expected to show only the first line.
        repos.commit("second\nwith a body");
        Shell window = TestStart.start().openProjectWindow(repos.workingCopy).getProjectManager().getFrames().getFirst().getShell();
        Display display = window.getDisplay();
        Shell shell = openTransactions(window);
        Tree tree = (Tree) shell.getChildren()[2];
        // One repository row holding r1 and r2 is expected before any cell is read.
        waitFor(display, () -> tree.getItemCount() == 1 && tree.getItem(0).getItemCount() == 2);
        TreeItem second = tree.getItem(0).getItem(0);
        assertEquals("r2", text(second, 0));
        assertEquals(System.getProperty("user.name"), text(second, 1));
        assertFalse(text(second, 2).isEmpty());
        assertEquals("second", text(second, 3));
        assertEquals("1", text(second, 5));
        assertEquals("entry", text(second, 6));
        assertEquals("Path", tree.getColumn(7).getText());
        assertTrue(text(second, 7).endsWith("/repo:sub/d.txt"), text(second, 7));
        // The revision's child rows list its changed paths relative to the repository root.
        assertEquals("/sub/d.txt", second.getItem(0).getText(0));

        Files.writeString(repos.workingCopy.resolve("a.txt"), "outside\n");
        repos.commit("third");
        toolItem(shell, "Refresh").notifyListeners(SWT.Selection, new Event());
        // After Refresh the new revision is expected to come first among three children.
        waitFor(display, () -> tree.getItem(0).getItemCount() == 3 && text(tree.getItem(0).getItem(0), 0).equals("r3"));

        // reopened, the window refreshes itself every second from now on
        TransactionsView.PREFERENCES.setDelay(1);
        shell.close();
        Shell reopened = openTransactions(window);
        Tree tree2 = (Tree) reopened.getChildren()[2];
        waitFor(display, () -> tree2.getItemCount() == 1 && tree2.getItem(0).getItemCount() == 3);
        Files.writeString(repos.workingCopy.resolve("b.txt"), "automatic\n");
        repos.commit("fourth");
        waitFor(display, () -> tree2.getItem(0).getItemCount() == 4);
        assertEquals("fourth", text(tree2.getItem(0).getItem(0), 3));

        Files.move(repos.repository, repos.repository.resolveSibling("gone"));
        Label status = (Label) reopened.getChildren()[1];
        toolItem(reopened, "Force Refresh").notifyListeners(SWT.Selection, new Event());
        waitFor(display, () -> status.getText().startsWith("Error:"));
        // The status label shows the error, and the repository row's text is expected to change as
        // well.
        assertFalse(tree2.getItem(0).getText(0).contains("revisions"), "the error replaces the repository row's text");
    }

    private static Shell openTransactions(Shell window) {
        LogTest.runMenu(window, "Transactions");
        for (Shell shell : window.getDisplay().getShells()) {
            if (shell.getText().startsWith("Transactions") && shell.isVisible()) {
                return shell;
            }
        }
        throw new AssertionError("no Transactions window");
    }

    /** The cell text without the "(up to date)" note of commits the working copy already has. */
    private static String text(TreeItem item, int column) {
        // Messages.ALREADY_UP_TO_DATE is stripped so the same expected strings hold whether or not
        // the working copy already has the commit.
        return item.getText(column).replace(com.miratra.talvatra.Messages.ALREADY_UP_TO_DATE, "");
    }

    private static ToolItem toolItem(Shell shell, String text) {
        for (ToolItem item : ((ToolBar) shell.getChildren()[0]).getItems()) {
            if (item.getText().equals(text)) {
                return item;
            }
        }
        throw new AssertionError("no tool item " + text);
    }

    private static void waitFor(Display display, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        // A 200 ms no-op timer makes sure at least one event arrives to wake the loop.
        display.timerExec(200, () -> { });
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each pass, so a condition that never holds fails with
            // "timed out" after 20 seconds.
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                // Each sleep is limited by a 100 ms no-op timer, so the condition is checked again
                // even when no other event arrives.
                display.timerExec(100, () -> { });
                display.sleep();
            }
        }
    }
}

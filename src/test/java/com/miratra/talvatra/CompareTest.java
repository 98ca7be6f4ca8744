/*
 * Opens Compare with Base on a 30-line file with one modified, one removed and one inserted line.
 * It then checks both StyledText panes: the line backgrounds for each kind of change, folding of
 * long unchanged runs, and unfolding on a click. It also edits the working side and saves it
 * through the prompt shown on close. The expected colors come from EditorTheme.DEFAULT. waitFor
 * here returns a boolean instead of throwing, and ClipboardTest uses it too.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import talvatra.BlockType;
import talvatra.EditorTheme;

/**
 * View > Compare with Base on a changed file shows BASE and working file side by side with
 * the removed, added and modified lines marked and the unchanged runs folded; a fold unfolds on a
 * click; an edit of the working side is saved through the save prompt when the window closes.
 */
class CompareTest {
    @Test
    void compareWithBaseFoldsUnchangedRunsAndSavesEdits() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Path file = repos.workingCopy.resolve("a.txt");
        List<String> lines = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            lines.add("line " + i);
        }
        Files.writeString(file, String.join("\n", lines) + "\n");
        repos.commit("thirty lines");
        lines.set(1, "line 2 changed");
        lines.remove(14);
        lines.add(27, "inserted");
        Files.writeString(file, String.join("\n", lines) + "\n");

        Talvatra app = TestStart.start();
        app.openProjectWindow(repos.workingCopy);
        Shell window = SetPropertyTest.window();
        SetPropertyTest.select(ProjectWindowTest.find(window), "a.txt");
        LogTest.runMenu(window, "Compare with Base");
        Display display = window.getDisplay();
        // Evaluating shell(display) again after a successful wait gives the window; a timed-out
        // wait leaves compare null, which the next assertion reports.
        Shell compare = waitFor(display, () -> shell(display) != null) ? shell(display) : null;
        assertNotNull(compare, "the compare window opens");
        List<StyledText> texts = SetPropertyTest.widgets(compare, StyledText.class);
        StyledText left = texts.get(0);
        StyledText right = texts.get(1);
        assertTrue(waitFor(display, () -> !left.getText().isEmpty()), "the sides are shown");

        assertEquals("line 2", lineWith(left, "line 2"));
        assertEquals(background(BlockType.modified), left.getLineBackground(left.getLineAtOffset(left.getText().indexOf("line 2\n"))).getRGB());
        assertEquals(background(BlockType.modified), right.getLineBackground(right.getLineAtOffset(right.getText().indexOf("line 2 changed"))).getRGB());
        assertEquals(background(BlockType.removed), left.getLineBackground(left.getLineAtOffset(left.getText().indexOf("line 15\n"))).getRGB());
        assertEquals(background(BlockType.added), right.getLineBackground(right.getLineAtOffset(right.getText().indexOf("inserted"))).getRGB());
        assertFalse(left.getText().contains("line 9\n"), "unchanged lines far from a change are folded");
        assertTrue(left.getText().contains("line 5\n") && left.getText().contains("line 12\n"), "three lines of context stay");
        assertTrue(left.getText().contains("\u22ef 6 unchanged lines \u22ef"), left.getText());

        int fold = left.getText().indexOf("\u22ef 6 unchanged lines");
        // The click goes 2 pixels inside the marker's first character, so it hits the marker and
        // not the edge of the line.
        Point at = left.getLocationAtOffset(fold);
        Event click = new Event();
        click.x = at.x + 2;
        click.y = at.y + 2;
        left.notifyListeners(SWT.MouseDown, click);
        assertTrue(left.getText().contains("line 9\n") && right.getText().contains("line 9\n"), "a click unfolds the run on both sides");

        Button edit = SetPropertyTest.button(compare, "Edit");
        assertTrue(edit.isEnabled());
        // A toggle's setSelection sends no event, so Selection is sent to switch the right side to
        // editable.
        edit.setSelection(true);
        edit.notifyListeners(SWT.Selection, new Event());
        assertTrue(right.getEditable());
        right.replaceTextRange(right.getText().indexOf("inserted"), "inserted".length(), "edited here");
        // The save prompt opens during close, and close returns only after it is answered (checked
        // just below), so pressing Save has to be scheduled on a timer before close is called.
        display.timerExec(500, () -> {
            Shell prompt = compare.getShells()[compare.getShells().length - 1];
            SetPropertyTest.click(SetPropertyTest.button(prompt, "Save"));
        });
        compare.close();
        assertTrue(compare.isDisposed(), "the window closes after the save prompt");
        assertTrue(Files.readString(file).contains("line 28\nedited here\nline 29\n"), Files.readString(file));
    }

    /**
     * The color the theme gives the change type with the flag false, compared against each line's
     * background.
     */
    private static RGB background(BlockType type) {
        return EditorTheme.DEFAULT.getChangeColor(type, false);
    }

    private static String lineWith(StyledText text, String start) {
        for (int i = 0; i < text.getLineCount(); i++) {
            if (text.getLine(i).startsWith(start)) {
                return text.getLine(i);
            }
        }
        return null;
    }

    /**
     * The compare window is recognized by its title prefix; null while it is not open.
     */
    private static Shell shell(Display display) {
        for (Shell shell : display.getShells()) {
            if (shell.getText().startsWith("Compare: a.txt")) {
                return shell;
            }
        }
        return null;
    }

    /**
     * Pumps events until the condition holds and returns false after 30 seconds instead of
     * failing, so callers wrap it in assertTrue or check the result themselves.
     */
    static boolean waitFor(Display display, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        return true;
    }
}

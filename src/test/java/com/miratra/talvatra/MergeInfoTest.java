/*
 * Drives the Edit svn:mergeinfo dialog on the working-copy root and checks that the OK button
 * follows the validity of the text, and that the valid text is stored as the root's property. Then
 * MergeInfoUtil.processLines is called directly with valid and invalid input. For three of the
 * errors the test also checks the exact exception message.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import talvatra.InvalidPathException;
import talvatra.MergeInfoUtil;

/**
 * Modify > Edit svn:mergeinfo on the working copy's root refuses an invalid line and stores a
 * valid one; then the mergeinfo validation.
 */
class MergeInfoTest {
    @Test
    void editorRefusesInvalidMergeinfoAndStoresValidOne() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Talvatra app = TestStart.start();
        app.openProjectWindow(repos.workingCopy);
        Shell window = SetPropertyTest.window();
        // Records whether the default button is enabled after each text change. The values leave
        // the callback through the array.
        boolean[] okEnabled = new boolean[2];
        SetPropertyTest.runDialog(window, "Edit svn:mergeinfo", dialog -> {
            Text text = SetPropertyTest.widgets(dialog, Text.class).get(0);
            // No ':' separates the path from the ranges, so OK is disabled.
            text.setText("/branches/fix 3-4");
            okEnabled[0] = dialog.getDefaultButton().getEnabled();
            // A range followed by a single revision marked with '*' is accepted.
            text.setText("/branches/fix:3-4,7*");
            okEnabled[1] = dialog.getDefaultButton().getEnabled();
        });

        assertFalse(okEnabled[0], "an invalid line is refused");
        assertTrue(okEnabled[1], "a valid line is accepted");
        // Read back from the root of the working copy, where the dialog was run.
        assertEquals("/branches/fix:3-4,7*", new String(repos.client.propertyGet(repos.workingCopy.toString(), "svn:mergeinfo", null, null)));
    }

    @Test
    void mergeinfoLinesAreValidated() {
        // Two lines in one string are both accepted, one of them with a colon inside its path,
        // /branches/a:b.
        assertDoesNotThrow(() -> MergeInfoUtil.processLines("/trunk:1-5,9\n/branches/a:b:3*\n"));
        assertEquals("Pathname not terminated by ':'", assertThrows(InvalidPathException.class, () -> MergeInfoUtil.processLines("/trunk")).getMessage());
        assertEquals("No pathname preceding ':'", assertThrows(InvalidPathException.class, () -> MergeInfoUtil.processLines(":5")).getMessage());
        assertEquals("Mergeinfo for '/trunk' maps to an empty revision range",
                assertThrows(InvalidPathException.class, () -> MergeInfoUtil.processLines("/trunk:")).getMessage());
        // A range with no end, a doubled '*', and overlapping ranges (3-6 and 5-8) are each
        // rejected.
        assertThrows(InvalidPathException.class, () -> MergeInfoUtil.processLines("/trunk:1-,3"));
        assertThrows(InvalidPathException.class, () -> MergeInfoUtil.processLines("/trunk:5**"));
        assertThrows(InvalidPathException.class, () -> MergeInfoUtil.processLines("/trunk:3-6,5-8*"));
    }
}

package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

/** The review view shows the selected changed file against its base in the embedded read-only diff. */
class ReviewDiffTest {
    @Test
    void selectedChangeShowsItsDiffBelowTheList() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Files.writeString(repos.workingCopy.resolve("b.txt"), "b.txt\nline 2 edited\nline 3\n");
        TestStart.start().openProjectWindow(repos.workingCopy);
        Shell window = SetPropertyTest.window();
        LogTest.runMenu(window, "Review View");
        Table changes = null;
        // The change list is told apart from the other tables by being visible and having four
        // columns; if several tables match, the last one found is used.
        for (Table table : SetPropertyTest.widgets(window, Table.class)) {
            if (table.isVisible() && table.getColumnCount() == 4) changes = table;
        }
        SetPropertyTest.select(changes, "b.txt");
        // Only StyledText widgets under the table's parent are counted, so the diff must sit in
        // the same composite as the list.
        List<StyledText> sides = SetPropertyTest.widgets(changes.getParent(), StyledText.class);
        assertEquals(2, sides.size());
        assertTrue(sides.get(0).getText().contains("line 2\n") && !sides.get(0).getEditable(), sides.get(0).getText());
        assertTrue(sides.get(1).getText().contains("line 2 edited\n") && !sides.get(1).getEditable(), sides.get(1).getText());
    }
}

package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.subversion.javahl.types.Depth;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * J25 and J18 in the log window: Property History (the file's properties at the selected
 * revisions, up to a revision pinned with Pin to Revision), Remote Information on a revision, and
 * Compare with Working Copy (the delegated filter action).
 */
class RevisionActionsTest {
    @Test
    void propertyHistoryRemoteInformationAndWorkingCopyCompare() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Path file = repos.workingCopy.resolve("a.txt");
        String[][] revisions = {{"two", "red"}, {"three", null}, {"four", "blue"}};
        for (String[] revision : revisions) {
            Files.writeString(file, revision[0] + "\n");
            if (revision[1] != null) {
                repos.client.propertySetLocal(Set.of(file.toString()), "color", revision[1].getBytes(), Depth.empty, null, false);
            }
            repos.commit(revision[0]);
        }
        Shell log = LogTest.openLog(repos, "a.txt");
        Table table = RevisionCompareTest.table(log);

        SetPropertyTest.select(table, "1", "3", "4");
        assertEquals(List.of("4 color blue", "3 color red"), propertyHistory(log), "r3 keeps the property set in the unselected r2");
        SetPropertyTest.select(table, "3");
        LogTest.runMenu(log, "Pin to Revision");
        SetPropertyTest.select(table, "1", "3", "4");
        assertEquals(List.of("3 color red"), propertyHistory(log), "the history ends at the pinned revision");

        SetPropertyTest.select(table, "3");
        LogTest.runMenu(log, "Remote Information");
        Shell info = RevisionCompareTest.waitForShell(log.getDisplay(), "Remote Information");
        String text = SetPropertyTest.widgets(info, Text.class).get(0).getText();
        assertTrue(text.startsWith("a.txt at r3: file, last changed in r3 by " + System.getProperty("user.name")), text);
        info.close();

        SetPropertyTest.select(table, "2");
        LogTest.runMenu(log, "Compare with Working Copy");
        RevisionCompareTest.assertSides(log, "a.txt (r2) - a.txt (Working Copy)", "two", "four");
    }

    private static List<String> propertyHistory(Shell log) throws InterruptedException {
        LogTest.runMenu(log, "Property History");
        Shell history = RevisionCompareTest.waitForShell(log.getDisplay(), "Property History");
        List<String> rows = new ArrayList<>();
        for (TableItem item : SetPropertyTest.widgets(history, Table.class).get(0).getItems()) {
            rows.add(item.getText(0) + " " + item.getText(1) + " " + item.getText(2));
        }
        history.close();
        return rows;
    }
}

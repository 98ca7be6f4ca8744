/*
 * Checks editing a past revision's log message from the log window. A timer fills the dialog while
 * the menu command runs, then the stored svn:log and the log table are polled until both show the
 * new text.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.apache.subversion.javahl.types.Revision;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * Revision > Edit Log Message rewrites svn:log of the selected revision in the repository
 * (whose hook allows it) and the log shows the new message.
 */
class EditLogMessageTest {
    @Test
    void editLogMessage() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = LogTest.fourRevisions();
        Shell log = LogTest.openLog(repos, "a.txt");
        Table table = RevisionCompareTest.table(log);
        SetPropertyTest.select(table, "3");
        // Queued before the menu command so it fires while the dialog is open, fills in the
        // message and presses OK.
        log.getDisplay().timerExec(500, () -> {
            Shell dialog = RevisionCompareTest.lastShell(log);
            Text text = SetPropertyTest.widgets(dialog, Text.class).get(0);
            assertTrue(text.getText().equals("third"), "the old message is filled in");
            // Typed with CRLF; the repository is expected to store LF, and the table shows the
            // line break as a space.
            text.setText("third, edited\r\nsecond line");
            SetPropertyTest.click(SetPropertyTest.button(dialog, "OK"));
        });
        LogTest.runMenu(log, "Edit Log Message");
        assertTrue(CompareTest.waitFor(log.getDisplay(), () -> "third, edited\nsecond line".equals(message(repos))), message(repos));
        // With four rows and the newest first, row 1 is revision 3; column 3 holds the message.
        assertTrue(CompareTest.waitFor(log.getDisplay(), () -> table.getItemCount() == 4 && table.getItem(1).getText(3).equals("third, edited second line")),
            "the log shows the new message");
    }

    private static String message(TestRepos repos) {
        try {
            // Failures come back as text so the poll keeps going and the assertion shows the
            // error.
            return new String(repos.client.revProperty(repos.url, "svn:log", Revision.getInstance(3)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return e.toString();
        }
    }
}

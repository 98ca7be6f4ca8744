/*
 * Sets the memory warning limit to 1 % and starts the program, then holds a ballast array until
 * the "Memory Limit" shell appears. It then presses Report to Support and reads the single report
 * written to the settings root's reports folder. While the click runs, a self-repeating timer
 * posts Escape key events to dismiss the message box that confirms the report. The report must
 * contain a setting, the working copy path and a line from the log.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Heap use above the configured limit posts the memory warning; Report to Support writes the report from the program's state and log. */
class MemoryWarningTest {
    @Test
    void warningAboveTheLimitAndReportToSupport() throws Exception {
        Path settings = TestStart.newSettingsRoot();
        // Set before the program starts so the limit is in force from the first check.
        System.setProperty(AppController.MEMORY_WARNING_PERCENT, "1");
        TestRepos repos = new TestRepos();
        TestStart.start().openProjectWindow(repos.workingCopy);
        Display display = Display.getCurrent();
        // heap use above 1 % of the maximum heap, whatever the machine's default maximum
        byte[] ballast = new byte[(int) Math.min(Integer.MAX_VALUE - 8, Runtime.getRuntime().maxMemory() / 40)];
        Shell[] warning = new Shell[1];
        // The assignment inside the condition stores the shell that was found, and the loop stops
        // once it is non-null.
        CompareTest.waitFor(display, () -> (warning[0] = shell(display, "Memory Limit")) != null);
        // Naming ballast.length here keeps the array in use until the warning has been checked.
        assertNotNull(warning[0], "the warning is posted (" + ballast.length + " bytes held)");

        // the message box about the written report is closed with Escape once it shows
        boolean[] done = {false};
        // Re-queues itself every 300 ms until done is set. The same Event is posted twice, first
        // as KeyDown and then as KeyUp.
        display.timerExec(500, new Runnable() {
            public void run() {
                if (done[0]) return;
                Event key = new Event();
                key.type = SWT.KeyDown;
                key.character = SWT.ESC;
                key.keyCode = SWT.ESC;
                display.post(key);
                key.type = SWT.KeyUp;
                display.post(key);
                display.timerExec(300, this);
            }
        });
        // The click returns only once the confirming message box has closed, which the Escape
        // timer brings about.
        SetPropertyTest.click(SetPropertyTest.button(warning[0], "Report to Support"));
        // Stops the Escape timer from queuing itself again.
        done[0] = true;
        List<Path> reports;
        try (var files = Files.list(settings.resolve("reports"))) {
            reports = files.toList();
        }
        // Exactly one report file is expected in the reports folder.
        assertEquals(1, reports.size());
        String report = Files.readString(reports.getFirst());
        assertTrue(report.contains("memory.warningPercent = 1") && report.contains("workingCopy = " + repos.workingCopy), report);
        assertTrue(report.contains("project window opened on"), "the report holds the end of the log");
    }

    private static Shell shell(Display display, String title) {
        // Skips disposed shells and returns the first whose title matches exactly, or null when
        // none does.
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed() && shell.getText().equals(title)) return shell;
        }
        return null;
    }
}

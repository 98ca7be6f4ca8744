/*
 * Tests the Ignore command and the pattern it suggests. A logging handler on
 * UpdateCheckTest.DIALOGS records the text of dialogs shown, so the directory question can be
 * checked after Escape closes it. The window test reads the root's svn:ignore through the client
 * after each step. The second test calls buildIgnorePattern on targets built from names only.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import talvatra.IgnorePatternAction;
import talvatra.SvnTarget;

/**
 * Modify > Ignore on two unversioned .log files suggests *.log and writes it to the parent's
 * svn:ignore, and the files leave the list; an unversioned folder is asked about as a directory
 * first; then the pattern suggestion.
 */
class IgnoreTest {
    @Test
    void ignoreTwoLogFilesByTheSuggestedPatternThenAFolder() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Files.writeString(repos.workingCopy.resolve("build.log"), "log\n");
        Files.writeString(repos.workingCopy.resolve("test.log"), "log\n");
        Files.createDirectories(repos.workingCopy.resolve("build"));
        List<String> shown = new CopyOnWriteArrayList<>();
        // Every logged record's message goes into shown, which the directory check reads later.
        UpdateCheckTest.DIALOGS.addHandler(new StreamHandler() {
            @Override
            public void publish(LogRecord record) {
                shown.add(record.getMessage());
            }
        });
        Talvatra app = TestStart.start();
        app.openProjectWindow(repos.workingCopy);
        Shell window = SetPropertyTest.window();
        Table files = ProjectWindowTest.find(window);
        assertTrue(names(files).contains("build.log"));

        SetPropertyTest.select(files, "build.log", "test.log");
        String[] suggested = new String[1];
        // The first Text in the dialog holds the suggested pattern, read before the dialog closes.
        SetPropertyTest.runDialog(window, "Ignore", dialog -> suggested[0] = SetPropertyTest.widgets(dialog, Text.class).get(0).getText());

        assertEquals("*.log", suggested[0]);
        // The pattern is stored on the parent, the root, as one line ending in a newline.
        assertEquals("*.log\n", new String(repos.client.propertyGet(repos.workingCopy.toString(), "svn:ignore", null, null)));
        assertFalse(names(files).contains("build.log") || names(files).contains("test.log"), names(files).toString());

        // the directory question comes first; the user cancels it with Escape, so nothing is ignored
        CopyMoveTest.choose(window, "build");
        // The returned flag is set once the menu command has returned.
        boolean[] closed = UpdateCheckTest.pressEscape(window.getDisplay());
        LogTest.runMenu(window, "Ignore");
        closed[0] = true;
        assertTrue(shown.stream().anyMatch(text -> text.contains("Do you want to ignore directories?")), shown.toString());
        // svn:ignore keeps only the earlier pattern, so the folder was not added.
        assertEquals("*.log\n", new String(repos.client.propertyGet(repos.workingCopy.toString(), "svn:ignore", null, null)));
    }

    @Test
    void suggestedPatternIsTheExtensionAllNamesShare() {
        assertEquals("*.log", IgnorePatternAction.buildIgnorePattern(targets("a.log", "b.log")));
        // The shared suffix may span several dots: tar.gz for two .tar.gz names, but only gz when
        // one is y.gz.
        assertEquals("*.tar.gz", IgnorePatternAction.buildIgnorePattern(targets("x.tar.gz", "y.tar.gz")));
        assertEquals("*.gz", IgnorePatternAction.buildIgnorePattern(targets("x.tar.gz", "y.gz")));
        assertNull(IgnorePatternAction.buildIgnorePattern(targets("a.log", "b.txt")));
        // Differing extensions or a name without a dot give no pattern.
        assertNull(IgnorePatternAction.buildIgnorePattern(targets("Makefile")));
    }

    private static List<SvnTarget> targets(String... names) {
        List<SvnTarget> result = new ArrayList<>();
        for (String name : names) {
            // Paths only supply names; nothing is created under /tmp/wc.
            result.add(SvnTarget.forPath(java.nio.file.Path.of("/tmp/wc", name)));
        }
        return result;
    }

    private static List<String> names(Table table) {
        List<String> result = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            result.add(item.getText(0));
        }
        return result;
    }
}

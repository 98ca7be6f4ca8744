/*
 * Exercises editing svn:externals through its dialog and checks the exact property text written to
 * the working copy's root. define answers the nested definition dialog from a timer queued before
 * its button is clicked. setTo fills a popup from the Set To button's menu provider and polls the
 * table until the selected row shows the expected revision. The other two tests call the resolver
 * and the line parser directly.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import talvatra.ExternalDefinition;
import talvatra.MenuProvider;
import talvatra.RelativeExternalsResolver;
import talvatra.RepositoryUrl;

/**
 * Modify > Edit svn:externals on the working copy's root: two definitions are added, one is
 * set to the latest revision of its URL and later back to HEAD and given another URL; then relative
 * externals URLs and the svn:externals lines.
 */
class ExternalsTest {
    @Test
    void addExternalsPinOneToLatestRevisionThenBackToHead() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        // A second commit changes sub/d.txt, so the latest revision of ^/sub is 2, the value
        // pinned below.
        Files.writeString(repos.workingCopy.resolve("sub/d.txt"), "changed\n");
        repos.commit("second");
        Talvatra app = TestStart.start();
        app.openProjectWindow(repos.workingCopy);
        Shell window = SetPropertyTest.window();

        SetPropertyTest.runDialog(window, "Edit svn:externals", dialog -> {
            define(dialog, "Add\u2026", repos.url + "/a.txt", "other");
            define(dialog, "Add\u2026", "^/sub", "ext");
            // setTo acts on the selected row, here the ^/sub definition.
            setTo(dialog, "Latest Revision", "2");
        });
        String root = repos.workingCopy.toString();
        // The pinned line is written in the new form, revision first, then URL, then path: "-r 2
        // ^/sub ext".
        assertEquals(repos.url + "/a.txt other\n-r 2 ^/sub ext\n", new String(repos.client.propertyGet(root, "svn:externals", null, null)));

        SetPropertyTest.runDialog(window, "Edit svn:externals", dialog -> {
            // Row 0 here is the ^/sub definition, as the result shows: it loses its -r 2 and takes
            // the absolute URL, while the a.txt line is unchanged.
            SetPropertyTest.widgets(dialog, Table.class).get(0).setSelection(0);
            setTo(dialog, "HEAD", "HEAD");
            define(dialog, "Edit\u2026", repos.url + "/sub", "ext");
        });
        assertEquals(repos.url + "/a.txt other\n" + repos.url + "/sub ext\n", new String(repos.client.propertyGet(root, "svn:externals", null, null)));
    }

    @Test
    void relativeUrlsResolveBothWays() {
        // The definition lives in trunk/lib of a repository rooted at /repo.
        RelativeExternalsResolver resolver = new RelativeExternalsResolver(RepositoryUrl.parse("http://svn.example.com/repo/trunk/lib"),
                                                                           RepositoryUrl.parse("http://svn.example.com/repo"));
        String url = "http://svn.example.com/repo/branches/b";
        // Root-relative, owner-relative, server-relative, scheme-relative and absolute forms all
        // resolve to one URL; for example ../../branches/b climbs from trunk/lib to /repo, then
        // adds branches/b.
        for (String relative : List.of("^/branches/b", "../../branches/b", "/repo/branches/b", "//svn.example.com/repo/branches/b", url)) {
            assertEquals(url, resolver.resolvePath(relative));
        }
        // ^/.. may climb above the repository root.
        assertEquals("http://svn.example.com/other/x", resolver.resolvePath("^/../other/x"));
        assertEquals(List.of("^/branches/b", "../../branches/b", "/repo/branches/b", "//svn.example.com/repo/branches/b", url), resolver.getExternals("../../branches/b"));
        // getExternals returns all five forms in the same order; from trunk/lib the URL
        // trunk/lib/x becomes ../lib/x.
        assertEquals(List.of("^/trunk/lib/x", "../lib/x", "/repo/trunk/lib/x", "//svn.example.com/repo/trunk/lib/x", "http://svn.example.com/repo/trunk/lib/x"),
                     resolver.getExternals("http://svn.example.com/repo/trunk/lib/x"));
        // Text that is no URL gives an empty list.
        assertEquals(List.of(), resolver.getExternals("no url"));
    }

    @Test
    void externalsLinesAreReadInBothFormsAndWrittenInTheNewOne() {
        // Comments and blank lines are skipped; the old form puts the path first, -r5 may omit the
        // space, and a peg revision such as @3 is kept.
        List<ExternalDefinition> definitions = ExternalDefinition.parse("# comment\n-r5 ^/lib lib\n\nold -r 7 http://h/r/x\n^/y@3 y\n");
        assertEquals("-r 5 ^/lib lib\n-r 7 http://h/r/x old\n^/y@3 y\n", ExternalDefinition.format(definitions));
        // A line with only a URL and no path is rejected.
        assertThrows(IllegalArgumentException.class, () -> ExternalDefinition.parse("^/lib"));
    }

    /** Add… or Edit… with the URL and path typed into the definition dialog, confirmed once its queued updates ran. */
    private static void define(Shell dialog, String button, String url, String path) {
        dialog.getDisplay().timerExec(300, () -> {
            // The definition dialog is the dialog's newest child shell.
            Shell definition = dialog.getShells()[dialog.getShells().length - 1];
            SetPropertyTest.widgets(definition, Combo.class).get(0).setText(url);
            SetPropertyTest.widgets(definition, Text.class).get(0).setText(path);
            // Drains pending events so the check below sees the combo after queued updates have
            // run.
            while (dialog.getDisplay().readAndDispatch()) {
            }
            assertEquals(url, SetPropertyTest.widgets(definition, Combo.class).get(0).getText());
            SetPropertyTest.click(definition.getDefaultButton());
        });
        // The timer is queued first, since the definition dialog opens when this button is
        // clicked.
        SetPropertyTest.click(SetPropertyTest.button(dialog, button));
    }

    /** Set To > item on the selected rows; waits until the selected row's revision reads revision. */
    private static void setTo(Shell dialog, String item, String revision) {
        Menu menu = new Menu(dialog, SWT.POP_UP);
        ((MenuProvider) SetPropertyTest.widgets(dialog, org.eclipse.swt.widgets.Button.class).stream()
                .filter(b -> b.getText().startsWith("Set To")).findFirst().orElseThrow().getData("talvatra.menuProvider")).showMenu(menu, null);
        menu.setVisible(false);
        for (MenuItem menuItem : menu.getItems()) {
            if (menuItem.getText().equals(item)) {
                menuItem.notifyListeners(SWT.Selection, new Event());
            }
        }
        Table table = SetPropertyTest.widgets(dialog, Table.class).get(0);
        long end = System.currentTimeMillis() + 10000;
        // Column 2 is the revision; the wait gives up after ten seconds and needs a selected row.
        while (!table.getSelection()[0].getText(2).equals(revision) && System.currentTimeMillis() < end) {
            if (!dialog.getDisplay().readAndDispatch()) {
                dialog.getDisplay().sleep();
            }
        }
    }
}

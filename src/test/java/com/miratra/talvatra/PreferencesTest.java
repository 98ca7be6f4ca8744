/*
 * Opens File > Preferences, turns off the beep.enable check box and presses OK. The new value must
 * then be in force through AppConfig and written as a single line into talvatra.properties in the
 * settings root, with the other settings kept. It then switches on the keypad setting and shows
 * that keypad Enter in the Set Property value field presses OK, storing the property. The static
 * helpers open the dialog, collect buttons recursively and press a button by its label, and are
 * shared with other tests.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import talvatra.AppConfig;

/** File > Preferences shows the boolean settings; a changed one is saved in the settings root and read from there. */
class PreferencesTest {
    @Test
    void booleanSettingChangedInPreferencesIsSavedAndRead() throws Exception {
        Path settings = TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Talvatra app = TestStart.start();
        app.openProjectWindow(repos.workingCopy);
        // No value means the key is absent from the settings. The check box must still show the
        // default.
        assertNull(AppConfig.getValue("beep.enable"), "not set: the declared default (on) applies");

        Shell dialog = openPreferences(Display.getCurrent());
        // Each boolean setting appears as a check button labelled with its key.
        Button beep = buttons(dialog).stream().filter(b -> b.getText().equals("beep.enable")).findFirst().orElseThrow();
        assertTrue(beep.getSelection(), "shown with its default");
        assertTrue(buttons(dialog).stream().anyMatch(b -> b.getText().equals("status.useChangelistDataFromSvnStatus")));
        assertTrue(buttons(dialog).stream().anyMatch(b -> b.getText().equals("diff.compareBinary")));
        assertTrue(buttons(dialog).stream().anyMatch(b -> b.getText().equals("diff.treatHtmlAsText")));
        beep.setSelection(false);
        // OK closes the dialog and saves the settings.
        press(dialog, "OK");

        assertTrue(dialog.isDisposed());
        assertFalse(AppConfig.getBoolean("beep.enable", true), "the new value is in force");
        List<String> lines = Files.readAllLines(settings.resolve("talvatra.properties"));
        assertTrue(lines.contains("beep.enable=false"), "kept in the settings root for the next start");
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("theme=")), "the other settings stay");
        // The key appears once, so the saved value replaced the old line rather than being added
        // to it.
        assertEquals(1, lines.stream().filter(l -> l.startsWith("beep.enable")).count());

        // with the keypad setting on, keypad Enter in the Set Property value field presses OK
        dialog = openPreferences(Display.getCurrent());
        buttons(dialog).stream().filter(b -> b.getText().equals("controls.keypadCrShouldTriggerDefaultButton")).findFirst().orElseThrow().setSelection(true);
        press(dialog, "OK");
        Shell window = SetPropertyTest.window();
        SetPropertyTest.select(ProjectWindowTest.find(window), "a.txt");
        // runMenu blocks while the Set Property dialog is open, so a timer fills it in first. The
        // dialog is taken as the window's last child shell. After the name and value are entered,
        // keypad Enter is pressed in the value field. A fallback closes the dialog after 3 s so
        // the test cannot hang if the key does not press OK.
        window.getDisplay().timerExec(500, () -> {
            Shell setProperty = window.getShells()[window.getShells().length - 1];
            SetPropertyTest.setName(setProperty, "review:state");
            Text value = SetPropertyTest.widgets(setProperty, Text.class).get(0);
            value.setText("approved");
            value.setFocus();
            UpdateCheckTest.pressKey(window.getDisplay(), SWT.KEYPAD_CR);
            window.getDisplay().timerExec(3000, () -> {
                if (!setProperty.isDisposed()) setProperty.close();
            });
        });
        LogTest.runMenu(window, "Set or Delete Property");
        // The property is stored only if OK was pressed.
        assertArrayEquals("approved".getBytes(), repos.client.propertyGet(repos.workingCopy.resolve("a.txt").toString(), "review:state", null, null));
    }

    /** Chooses File > Preferences in the project window; returns the dialog. */
    static Shell openPreferences(Display display) {
        // Starts from the first shell and ends with the last shell that has a menu bar, which is
        // taken as the project window.
        Shell window = display.getShells()[0];
        for (Shell shell : display.getShells()) {
            window = shell.getMenuBar() != null ? shell : window;
        }
        LogTest.runMenu(window, "Preferences");
        for (Shell shell : display.getShells()) {
            if ("Preferences".equals(shell.getText()) && !shell.isDisposed()) {
                return shell;
            }
        }
        // Reached only when no Preferences shell is found. assertNotNull(null) always fails with
        // this message, so the return is never reached.
        assertNotNull(null, "the preferences dialog opens");
        return null;
    }

    /**
     * Depth-first in child order, descending into every composite, so the buttons of nested panels
     * are included.
     */
    static List<Button> buttons(Composite parent) {
        List<Button> result = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (child instanceof Button button) {
                result.add(button);
            } else if (child instanceof Composite composite) {
                result.addAll(buttons(composite));
            }
        }
        return result;
    }

    static void press(Composite parent, String label) {
        // The first button whose label equals label exactly; orElseThrow fails when there is none.
        Button button = buttons(parent).stream().filter(b -> b.getText().equals(label)).findFirst().orElseThrow();
        button.notifyListeners(SWT.Selection, new Event());
    }
}

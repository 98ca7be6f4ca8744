/*
 * Drives the property dialog through the real project window. select sets a table selection by
 * name and fires Selection so the window's listeners see the change, and runDialog arms a timer
 * before running the menu item so its callback fires from inside the event loop the dialog opens.
 * The callback fills in the newest child shell of the window and clicks its default button. The
 * results are then read back from the working copy with the JavaHL client. A second test calls
 * PropertyValidator directly with valid and invalid svn: values.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.subversion.javahl.SubversionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import talvatra.NodeKind;
import talvatra.PropertyValidator;

/**
 * Modify > Set or Delete Property on files of the project window writes a text and a boolean
 * property and deletes one again; then the checks of svn: values the dialog rests on.
 */
class SetPropertyTest {
    @Test
    void setTextAndBooleanPropertyOnTwoFilesThenDeleteOne() throws Exception {
        TestStart.newSettingsRoot();
        TestRepos repos = new TestRepos();
        Talvatra app = TestStart.start();
        app.openProjectWindow(repos.workingCopy);
        Shell window = window();
        Table files = ProjectWindowTest.find(window);

        select(files, "a.txt", "b.txt");
        runDialog(window, "Set or Delete Property", dialog -> {
            setName(dialog, "review:state");
            widgets(dialog, Text.class).get(0).setText("approved");
        });
        select(files, "a.txt", "b.txt");
        // Only the name is typed for svn:needs-lock, yet both files are later expected to hold
        // "*", so the dialog is expected to fill in that value itself.
        runDialog(window, "Set or Delete Property", dialog -> setName(dialog, "svn:needs-lock"));
        select(files, "b.txt");
        // review:state is deleted from b.txt only, so a.txt keeps "approved" and b.txt reads back
        // null.
        runDialog(window, "Set or Delete Property", dialog -> {
            setName(dialog, "review:state");
            click(button(dialog, "Delete property"));
        });

        // a valid svn: value typed after the name enables OK at once, with every control in view
        boolean[] okAndForceShown = new boolean[2];
        select(files, "c.txt");
        runDialog(window, "Set or Delete Property", dialog -> {
            setName(dialog, "svn:eol-style");
            widgets(dialog, Text.class).get(0).setText("native");
            okAndForceShown[0] = dialog.getDefaultButton().getEnabled();
            Button force = button(dialog, "Force (skip checks)");
            // Maps the Force button's size, taken as its bottom-right point, from button to dialog
            // coordinates; a y no larger than the client area height means the button's bottom
            // edge lies inside the dialog.
            okAndForceShown[1] = dialog.getDisplay().map(force, dialog, force.getSize()).y <= dialog.getClientArea().height;
        });
        assertArrayEquals(new boolean[] {true, true}, okAndForceShown);
        assertArrayEquals("native".getBytes(), repos.client.propertyGet(repos.workingCopy.resolve("c.txt").toString(), "svn:eol-style", null, null));

        String a = repos.workingCopy.resolve("a.txt").toString();
        String b = repos.workingCopy.resolve("b.txt").toString();
        // Because every dialog has been confirmed by this point, the values can be read straight
        // from the working copy.
        assertArrayEquals("approved".getBytes(), repos.client.propertyGet(a, "review:state", null, null));
        assertNull(repos.client.propertyGet(b, "review:state", null, null));
        assertArrayEquals("*".getBytes(), repos.client.propertyGet(a, "svn:needs-lock", null, null));
        assertArrayEquals("*".getBytes(), repos.client.propertyGet(b, "svn:needs-lock", null, null));
    }

    @Test
    void svnValuesAreChecked() throws Exception {
        // validate returns normally for an accepted value and throws SubversionException for a
        // rejected one.
        PropertyValidator.validate(NodeKind.FILE, "", "svn:eol-style", "native", null, false);
        PropertyValidator.validate(NodeKind.DIR, "", "svn:ignore", "*.log", null, false);
        assertThrows(SubversionException.class, () -> PropertyValidator.validate(NodeKind.FILE, "", "svn:eol-style", "sometimes", null, false));
        // The same *.log value accepted for a directory is rejected for a file, so svn:ignore is
        // expected to be checked against the node kind.
        assertThrows(SubversionException.class, () -> PropertyValidator.validate(NodeKind.FILE, "", "svn:ignore", "*.log", null, false));
        assertThrows(SubversionException.class, () -> PropertyValidator.validate(NodeKind.FILE, "", "svn:mime-type", "no type", null, false));
    }

    /**
     * The first shell of the current display that has a menu bar is taken as the project window.
     */
    static Shell window() {
        for (Shell shell : Display.getCurrent().getShells()) {
            if (shell.getMenuBar() != null) {
                return shell;
            }
        }
        throw new AssertionError("no project window");
    }

    static void select(Table table, String... names) {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < table.getItemCount(); i++) {
            // Rows are matched on their first-column text, and names that match no row are
            // skipped.
            if (List.of(names).contains(table.getItem(i).getText(0))) {
                indices.add(i);
            }
        }
        // setSelection replaces any earlier selection, and SWT sends no Selection event for
        // changes made in code, so the event is fired by hand.
        table.setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
        table.notifyListeners(SWT.Selection, new Event());
    }

    /** Chooses the window's menu item; the dialog it opens is filled in by fill and confirmed. */
    static void runDialog(Shell window, String menuItem, Consumer<Shell> fill) {
        Display display = window.getDisplay();
        // Armed before runMenu, this timer fires from within the event loop of the dialog the menu
        // item opens; after 500 ms the window's last child shell is taken as that dialog.
        display.timerExec(500, () -> {
            Shell dialog = window.getShells()[window.getShells().length - 1];
            fill.accept(dialog);
            click(dialog.getDefaultButton());
        });
        LogTest.runMenu(window, menuItem);
    }

    static void setName(Shell dialog, String name) {
        widgets(dialog, Combo.class).get(0).setText(name);
    }

    static Button button(Shell dialog, String text) {
        return widgets(dialog, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow();
    }

    static void click(Button button) {
        // SWT does not clear sibling radio buttons when selection is set in code, so the siblings
        // are cleared first to copy what a user's click does.
        if ((button.getStyle() & SWT.RADIO) != 0) {
            for (Control sibling : button.getParent().getChildren()) {
                if (sibling instanceof Button other && (other.getStyle() & SWT.RADIO) != 0) {
                    other.setSelection(false);
                }
            }
            button.setSelection(true);
        }
        button.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Walks the tree depth first; a matching Composite is both added and searched, so nested
     * matches follow their parent in the list.
     */
    static <T> List<T> widgets(Composite parent, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                result.addAll(widgets(composite, type));
            }
        }
        return result;
    }
}

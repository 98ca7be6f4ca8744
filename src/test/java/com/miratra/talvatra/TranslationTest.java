/*
 * Sets the i18n system property to ru_RU before starting the program, then gathers the menu bar's
 * titles and their direct item texts along with the file table's column titles and compares them
 * with Russian texts. Last it opens the preferences dialog by its Russian menu name and closes it
 * with the Russian Cancel label.
 */
package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

/** With the i18n setting the project window's texts come from the shipped translation. */
class TranslationTest {
    @Test
    void windowTextsAreTranslated() throws Exception {
        TestStart.newSettingsRoot();
        // The property is set before TestStart.start so it is already in place when the window is
        // built.
        System.setProperty("i18n", "ru_RU");
        TestRepos repos = new TestRepos();
        Talvatra app = TestStart.start();
        Shell window = app.openProjectWindow(repos.workingCopy).getProjectManager().getFrames().getFirst().getShell();

        List<String> menus = new ArrayList<>();
        for (MenuItem item : window.getMenuBar().getItems()) {
            menus.add(item.getText());
            // Each top-level item is expected to have a drop-down menu; deeper submenus are not
            // collected.
            for (MenuItem child : item.getMenu().getItems()) {
                menus.add(child.getText());
            }
        }
        assertTrue(menus.contains("Файл") && menus.contains("Справка"), menus.toString());
        // startsWith is used because the item text can carry more after the ellipsis, such as an
        // accelerator.
        assertTrue(menus.stream().anyMatch(text -> text.startsWith("Журнал\u2026")), menus.toString());

        Table files = ProjectWindowTest.find(window);
        assertEquals(List.of("Имя", "Состояние", "Свойства", "Ревизия", "Автор"), List.of(files.getColumns()).stream().map(c -> c.getText()).toList());
        LogTest.runMenu(window, "Настройки");
        // The window's first child shell is taken as the preferences dialog opened by the menu
        // item.
        assertEquals("Настройки", window.getShells()[0].getText());
        PreferencesTest.press(window.getShells()[0], "Отмена");
    }
}

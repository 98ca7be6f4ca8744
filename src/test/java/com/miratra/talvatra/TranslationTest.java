package com.miratra.talvatra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** J6: with the i18n setting the project window's texts come from the shipped translation. */
class TranslationTest {
    @Test
    void windowTextsAreTranslated() throws Exception {
        TestStart.newSettingsRoot();
        System.setProperty("i18n", "ru_RU");
        TestRepos repos = new TestRepos();
        Talvatra app = TestStart.start();
        Shell window = app.openProjectWindow(repos.workingCopy).getProjectManager().getFrames().getFirst().getShell();

        List<String> menus = new ArrayList<>();
        for (MenuItem item : window.getMenuBar().getItems()) {
            menus.add(item.getText());
        }
        assertTrue(menus.contains("Файл") && menus.contains("Справка"), menus.toString());
    }
}

/*
 * Starts the application once with a theme file that extends the bundled dark theme, then checks
 * theme handling: log lines at start, child keys overriding inherited ones, a cyclic extends chain
 * being cut, and the export switch. Every test shares one temporary settings directory, passed by
 * system properties before start, so each test depends on the @BeforeAll run.
 */
package com.miratra.sc.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.miratra.talvatra.Talvatra;

import talvatra.ThemePalette;

/** The theme setting is applied at start; theme files extend others; the export switch writes the template. */
class ThemeTest {
    private static Path settings;
    private static Path child;

    @BeforeAll
    static void startWithThemeFile() throws Exception {
        settings = Files.createTempDirectory("talvatra-settings");
        System.setProperty("talvatra.settings", settings.toString());
        // Two entries, extends and highlight, which is the count the start log must report.
        child = Files.writeString(settings.resolve("mine.theme"), "extends=themes/dark.theme\nhighlight=#123456\n");
        System.setProperty("theme", child.toString());
        new Talvatra(new AppPaths()).start();
    }

    @Test
    void themeSettingIsAppliedAtStart() throws Exception {
        String log = Files.readString(settings.resolve("log.txt"));
        assertTrue(log.contains("Loading theme " + child));
        assertTrue(log.contains("Loaded 2 entries from theme file " + child));
        // Start also creates light-patch.theme in the settings directory.
        assertTrue(Files.isRegularFile(settings.resolve("light-patch.theme")), "patch theme created");
    }

    @Test
    void childKeysWinAndParentsFillTheRest() {
        ThemePalette palette = new ThemePalette();
        String editorTheme = AppBootstrap.applyTheme(palette, Display.getCurrent(), new AppPaths(), child.toString(),
                Talvatra.LIGHT_THEME, Talvatra.DARK_THEME, Talvatra.DARK_DEFAULT_THEME);
        assertEquals("#123456", palette.get("highlight"));
        // Keys absent from the child come from up the extends chain, and the extends key itself is
        // not kept in the palette.
        assertEquals("#3c3f41", palette.get("background"), "from the parent");
        assertEquals("true", palette.get("scrollbars.dark"), "from the grandparent");
        assertNull(palette.get("extends"));
        // For a theme built on the dark theme, the editor theme returned is dark.
        assertEquals("dark", editorTheme);
    }

    @Test
    void cyclicExtendsIsCutAndLogged() throws Exception {
        Path a = settings.resolve("a.theme");
        Path b = Files.writeString(settings.resolve("b.theme"), "extends=" + a + "\nfrom.b=#000002\n");
        // a is written after b so that both files exist; a extends b, and b extends a.
        Files.writeString(a, "extends=" + b + "\nfrom.a=#000001\n");
        ThemePalette palette = new ThemePalette();
        AppBootstrap.applyTheme(palette, Display.getCurrent(), new AppPaths(), a.toString(),
                Talvatra.LIGHT_THEME, Talvatra.DARK_THEME, Talvatra.DARK_DEFAULT_THEME);
        assertEquals("#000001", palette.get("from.a"));
        assertEquals("#000002", palette.get("from.b"));
        // Both files' keys are still loaded, and the cycle is logged with a's path.
        assertTrue(Files.readString(settings.resolve("log.txt")).contains("Cyclic dependency ignored: " + a));
    }

    @Test
    void exportSwitchWritesTheCommentedTemplate() throws Exception {
        Path out = settings.resolve("export.theme");
        Talvatra.main(new String[] {"--export-theme", "dark", out.toString()});
        List<String> lines = Files.readAllLines(out);
        // The export holds extends as its only active line; every other key is present but
        // commented out, as the highlight line shows.
        assertEquals(List.of("extends=themes/dark.theme"),
                lines.stream().filter(l -> !l.isEmpty() && !l.startsWith("#")).toList());
        assertTrue(lines.contains("#highlight=#4b6eaf"));
    }
}

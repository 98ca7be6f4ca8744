/*
 * Translates SWT widget texts into a configured locale. It builds a key from an optional window
 * key, the widget type code, an optional scope and the source text, then looks that key up in a
 * locale mapping set and a master set. initialize must run first: it picks the locale from the
 * "i18n" setting and loads both sets, either from classpath resources or, in development mode,
 * from files in a development directory. In development mode each lookup can reload a changed
 * mapping file and record unknown and mismatching texts, and a debounced task rewrites the two
 * record files. The record maps and the activity list are shared statics; updates and saves lock
 * the map they touch.
 */
package talvatra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import com.miratra.q.io.FileUtil;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Internationalization {
    public static final Locale chinese = Locale.SIMPLIFIED_CHINESE;
    public static final Locale japanese = Locale.JAPAN;
    public static final Locale russian = Locale.forLanguageTag("ru-RU");
    public static final String propertyName = "i18n";
    /**
     * Read once from AppConfig when the class loads and held in final fields, so changing them
     * takes effect only on a new class load.
     */
    private static final boolean dualLanguage = AppConfig.getBoolean("i18n.dualLanguage", false);
    private static final String dualLanguageSeparator = AppConfig.getString("i18n.dualLanguage.separator", "|");
    private static final int dualLanguageEnglishMax = AppConfig.getInt("i18n.dualLanguage.englishMax", 10, Integer.MAX_VALUE, Integer.MAX_VALUE);
    private static final int logActivitiesSize = AppConfig.getInt("i18n.logActivitiesSize", 0, Integer.MAX_VALUE, 10);
    private static final boolean collectUnknownOnly = AppConfig.getBoolean("debug.i18n.collectUnknownOnly", false);
    private static final boolean markUntranslated = AppConfig.getBoolean("debug.i18n.markUntranslated", false);
    private static final boolean markUnmapped = AppConfig.getBoolean("debug.i18n.markUnmapped", false);
    private static final boolean markTranslatable = AppConfig.getBoolean("debug.i18n.markTranslatable", false);
    private static final String developmentPath = AppConfig.getString("debug.i18n.development", null);
    private static final String markerUntranslated = AppConfig.getString("debug.i18n.markerUntranslated", "■ ");
    private static final String markerUnmapped = AppConfig.getString("debug.i18n.markerUnmapped", "□ ");
    private static final String markerTranslatable = AppConfig.getString("debug.i18n.markerTranslatable", "✨");
    private static final String markerNeedsReview = AppConfig.getString("debug.i18n.markerNeedsReview", "⚐");
    /**
     * True when unknown collection is on or a development directory is set. Only then does
     * resolveTranslation reload, record and mark texts, and only then does logActivity keep
     * entries.
     */
    private static final boolean enabled;
    /**
     * Filled during development-mode setup with every master key, in sorted order, mapped to its
     * master value.
     */
    private static final Map keyToTranslation;
    /**
     * Maps an escaped key to a Record for texts seen at run time that the master set does not
     * know. It is loaded from and saved to the unknown file.
     */
    private static final Map unknownMappings;
    /**
     * Maps an escaped key to a Record holding the escaped source and master target, for texts
     * whose master translation differs from the source.
     */
    private static final Map mismatchMappings;
    /**
     * Holds the newest activity names, trimmed to logActivitiesSize. Each new record stores a copy
     * of it.
     */
    private static final List activities;
    /**
     * Captured from the JVM in initialize and used by localeFromSetting when the setting is absent
     * or "true".
     */
    private static Locale defaultLocale;
    private static Locale currentLocale;
    private static Locale developmentLocale;
    @Nullable
    private static Path mappingPath;
    /**
     * Size and modification time of the mapping file at its last reload, compared by
     * reloadIfChanged.
     */
    private static long mappingSize;
    private static long mappingModified;
    @Nullable
    private static Path unknownPath;
    @Nullable
    private static Path mismatchPath;
    private static int buildNumber;
    /**
     * Mapping set for the current locale. It is replaced as a whole on reload and becomes empty if
     * the reload fails.
     */
    private static Mappings mappings;
    /**
     * Master set read from messages.pot. A key counts as known only if this set translates it.
     */
    private static Mappings masterMappings;
    /**
     * Created on the first scheduleSave and reused afterwards, so a burst of changes is handed to
     * the same debouncer.
     */
    private static Debouncer saveTask;
    private static Class resourceClass;

    /**
     * Null and "true" yield the JVM default locale if it is supported, else null. "false" yields
     * null. Any other value is parsed as a language tag after underscores become hyphens, so
     * "ru_RU" gives ru-RU. defaultLocale is set by initialize before it calls this.
     */
    @Nullable
    public static Locale localeFromSetting(@Nullable String setting) {
        if (setting != null && !"true".equals(setting)) {
            if ("false".equals(setting)) {
                return null;
            } else {
                return Locale.forLanguageTag(setting.replace("_", "-"));
            }
        } else {
            return isSupportedLocale(defaultLocale) ? defaultLocale : null;
        }
    }

    /**
     * With no usable locale this only logs and leaves currentLocale null, so every translate call
     * then returns its text unchanged.
     */
    public static void initialize(@NotNull Class resourceClass, @NotNull String applicationName, int buildNumber, @NotNull Logger log) throws IOException {
        if (resourceClass == null) {
            throwNullArgument(0);
        }

        if (applicationName == null) {
            throwNullArgument(1);
        }

        if (log == null) {
            throwNullArgument(2);
        }

        Internationalization.resourceClass = resourceClass;
        defaultLocale = Locale.getDefault();
        Internationalization.buildNumber = buildNumber;
        String lang = AppConfig.getString("i18n", null);
        Locale locale = localeFromSetting(lang);
        if (locale == null) {
            log.info("Internationalization turned off.");
        } else {
            Path devPath = developmentPath != null ? Paths.get(developmentPath) : null;
            InputStream in;
            // Unsupported locales have no bundled mapping, so they work only with a development
            // directory. There an empty mapping file is created when the directory already exists.
            if (!isSupportedLocale(locale)) {
                if (devPath == null) {
                    log.warn("Internationalization property '" + propertyName + "' only works in combination with development mode.");
                    return;
                }

                developmentLocale = locale;
                Path localePath = devPath.resolve(mappingFileName(locale, null));
                if (!Files.isRegularFile(localePath)) {
                    Path dir = localePath.getParent();
                    if (!Files.isDirectory(dir)) {
                        log.warn("Directory '" + dir + "' does not exist");
                        return;
                    }

                    log.info("Creating empty mapping file '" + localePath + "'");
                    Files.createFile(localePath);
                }

                try {
                    in = Files.newInputStream(localePath);
                } catch (IOException ex) {
                    log.warn("Could not open '" + localePath + "'");
                    return;
                }
            } else {
                in = openMappingStream(locale);
            }

            // in is null only when the classpath resource for a supported locale is missing.
            if (in == null) {
                log.error("Missing mapping file '" + locale + "'");
            } else {
                currentLocale = locale;
                log.info("Internationalization set to '" + locale.toLanguageTag() + "'");
                String masterFileName = mappingFileName(currentLocale, null);

                try (InputStream mappingStream = in) {
                    // Without a development directory, the bundled mapping and the bundled master
                    // template are read and setup ends. No paths are set, so reloading and saving
                    // stay off.
                    if (devPath == null) {
                        mappings = readMappingStream(mappingStream, false, masterFileName, log);

                        try (InputStream potStream = resourceClass.getResourceAsStream("/i18n/messages.pot")) {
                            masterMappings = readMappingStream(Assertions.notNull(potStream), true, "messages.pot", log);
                        }

                        return;
                    }

                    // In development mode the opened stream is closed without being read. The
                    // mapping is read from the resolved file instead, so that reloadIfChanged
                    // watches that path.
                    Files.createDirectories(devPath);
                    mappingPath = FileUtil.resolveFile(devPath, masterFileName);
                }

                mappings = readMappingFile(mappingPath, log);
                // Record file names use the application name with dots replaced, so "my.app" gives
                // "unknown.my_app" and "mismatch.my_app".
                String baseName = applicationName.replace(".", "_");
                unknownPath = devPath.resolve("unknown." + baseName);
                mismatchPath = devPath.resolve("mismatch." + baseName);
                FileUtil.createIfMissing(unknownPath);
                FileUtil.createIfMissing(mismatchPath);

                try (InputStream masterStream = Files.newInputStream(devPath.resolve("messages.pot"))) {
                    masterMappings = readMappingStream(masterStream, true, "master", log);
                    // Validation of the master set is skipped while the developer environment is
                    // enabled.
                    if (!DeveloperEnvironment.isEnabled()) {
                        Mappings.validate(masterMappings);
                    }

                    List keys = Mappings.sortedKeys(masterMappings.keys());
                    for (String key : (List<String>)keys) {
                        Key masterKey = masterMappings.find(key);
                        Mapping mapping = masterMappings.mapping(masterKey);
                        keyToTranslation.put(key, mapping.value());
                    }

                    // Stored records are loaded before pruning. Unknown entries now present in the
                    // master are dropped. Mismatch entries whose key left the master, or that are
                    // also unknown, are dropped. Any removal schedules a rewrite.
                    loadMappingFile(unknownPath, unknownMappings, log);
                    loadMappingFile(mismatchPath, mismatchMappings, log);
                    // both cleanups must run, hence the non-short-circuit operator
                    if (removeMatching(unknownMappings, (Function<String, Boolean>)(key) -> {
                        return masterMappings.find(key) != null;
                    }) | removeMatching(mismatchMappings, (Function<String, Boolean>)(key) -> {
                        return masterMappings.find(key) == null || unknownMappings.get(key) != null;
                    })) {
                        scheduleSave();
                    }
                }
            }
        }
    }

    /**
     * A null text passes through as null. Otherwise this behaves like translateInScope with no
     * scope.
     */
    @Nullable
    public static String translate(@Nullable String text, @NotNull WidgetType type, @Nullable Composite context) {
        if (type == null) {
            throwNullArgument(6);
        }

        return text == null ? null : translateInScope(null, text, type, context);
    }

    /**
     * Like translate, but the scope becomes part of the lookup key, so the same text in different
     * scopes can map to different translations.
     */
    @Nullable
    public static String translateWithContext(@Nullable String scope, @Nullable String text, @NotNull WidgetType type, @Nullable Composite context) {
        if (type == null) {
            throwNullArgument(7);
        }

        return text == null ? null : translateInScope(scope, text, type, context);
    }

    /**
     * For callers whose text is never null. It behaves like translateInScope with no scope.
     */
    @NotNull
    public static String translateRequired(@NotNull String text, @NotNull WidgetType type, @Nullable Composite context) {
        if (text == null) {
            throwNullArgument(8);
        }

        if (type == null) {
            throwNullArgument(9);
        }

        return translateInScope(null, text, type, context);
    }

    /**
     * Derives the window key and the recording flag from the widget's shell, then calls
     * resolveTranslation. With no current locale, or with blank text, the text comes back
     * unchanged.
     */
    @NotNull
    public static String translateInScope(@Nullable String scope, @NotNull String text, @NotNull WidgetType type, @Nullable Composite context) {
        if (text == null) {
            throwNullArgument(10);
        }

        if (type == null) {
            throwNullArgument(11);
        }

        if (currentLocale != null && !Strings.isBlank(text)) {
            Shell wnd = context != null ? findShell(context) : null;
            // The shell's "talvatra.wndKey" data, when it is a String, prefixes every key of that
            // window. Menus in developer mode without it fall back to "wnd". A shell carrying
            // "talvatra.wndIgnore" still gets translations, but its texts are not recorded as
            // unknown.
            Object wndKeyObj = wnd != null ? wnd.getData("talvatra.wndKey") : null;
            String wndKey;
            if (wndKeyObj instanceof String) {
                wndKey = (String)wndKeyObj;
            } else if (type != WidgetType.menu && type != WidgetType.menuItem || !HostPlatform.isDeveloperMode()) {
                wndKey = null;
            } else {
                wndKey = "wnd";
            }

            // Recording of unknown texts is on when there is no shell or the shell lacks the
            // ignore data.
            return resolveTranslation(scope, text, type, wndKey, wnd == null || wnd.getData("talvatra.wndIgnore") == null);
        } else {
            if (text == null) {
                throwNullArgument(12);
            }

            return text;
        }
    }

    /**
     * Strips decorations and mnemonics, builds the key and looks up the translation. When enabled,
     * it also updates the unknown and mismatch records and adds debug markers. The stripped
     * decorations are put back around the result.
     */
    @NotNull
    public static String resolveTranslation(@Nullable String scope, @NotNull String text, @NotNull WidgetType type, @Nullable String wndKey, boolean recordUnknown) {
        if (text == null) {
            throwNullArgument(13);
        }

        if (type == null) {
            throwNullArgument(14);
        }

        boolean changed = false;
        if (currentLocale != null && !Strings.isBlank(text)) {
            StringBuilder prefix = new StringBuilder();
            StringBuilder suffix = new StringBuilder();
            // The second pass strips decorations that the first pass exposed, such as a repeated
            // trailing ellipsis on a button.
            text = splitDecorations(type, text, prefix, suffix);
            text = splitDecorations(type, text, prefix, suffix);
            text = stripMnemonics(type, text);
            // Holds the bare source text. It is the lookup text and the base for markers and
            // dual-language output.
            String translationKey = text;
            KeyPair keyPair = createKey(scope, text, type, wndKey);
            // When not enabled, the lookup skips reloading, the fallback key, record keeping and
            // markers.
            if (!enabled) {
                String key = keyPair.key;
                Mapping mapping = masterMappings.mapping(key);
                Translation translation = mappings.translate(key, mapping, text);
                return composeDualLanguage(translation != null ? translation.text : text, translationKey, prefix, suffix);
            }

            reloadIfChanged();
            KeyPair lookupKey = keyPair;
            Mapping mapping = masterMappings.mapping(keyPair.key);
            Translation masterTranslation = masterMappings.translate(keyPair.key, mapping, translationKey);
            // If the window-prefixed key is unknown to the master, the same key without a window
            // prefix is tried. A hit changes only the lookup key and mapping; masterTranslation
            // stays null, so the records still treat the prefixed key as unknown.
            if (masterTranslation == null) {
                KeyPair fallbackKey = createKey(scope, translationKey, type, null);
                Mapping fallbackMapping = masterMappings.mapping(fallbackKey.key);
                if (masterMappings.translate(fallbackKey.key, fallbackMapping, translationKey) != null) {
                    mapping = fallbackMapping;
                    lookupKey = fallbackKey;
                }
            }

            synchronized(mismatchMappings) {
                // A mismatch is recorded when the master text differs from the source. changed is
                // set only for a new entry or a changed source or target, so refreshing the stored
                // activity list alone does not cause a save.
                if (masterTranslation != null && !masterTranslation.text.equals(translationKey)) {
                    String escapedKey = keyPair.escapedKey;
                    String escapedSource = Escaper.escape(translationKey, false);
                    String escapedTarget = Escaper.escape(masterTranslation.text, false);
                    Record prev = (Record)mismatchMappings.put(escapedKey, new Record(escapedSource, escapedTarget, List.copyOf(activities), false));
                    if (prev == null || !Objects.equals(escapedSource, prev.source()) || !Objects.equals(escapedTarget, prev.target())) {
                        changed = true;
                    }
                } else if (mismatchMappings.remove(keyPair.escapedKey) != null) {
                    changed = true;
                }
            }

            synchronized(unknownMappings) {
                // Texts from ignored shells, or texts the master knows, are removed from the
                // unknown records. Other texts are put in, and only a newly added key counts as a
                // change.
                if (!recordUnknown || masterTranslation != null) {
                    if (unknownMappings.remove(keyPair.escapedKey) != null) {
                        changed = true;
                    }
                } else if (unknownMappings.put(keyPair.escapedKey, new Record(Escaper.escape(translationKey, false), null, List.copyOf(activities), false)) == null) {
                    changed = true;
                }
            }

            // Uses the fallback key and its mapping when the fallback was chosen above.
            Translation translation = mappings.translate(lookupKey.key, mapping, translationKey);
            if (changed) {
                scheduleSave();
            }

            // A text counts as untranslated when marking is on, it is recorded, and the master
            // knows it, while the locale either has no entry or has a non-automatic entry equal to
            // the master text.
            boolean untranslated = markUntranslated && recordUnknown && masterTranslation != null && (translation == null || Objects.equals(masterTranslation.text, translation.text) && !translation.automatic);
            // In collect mode the source text is shown, never the translation, with at most one
            // marker. The untranslated marker wins over the unmapped marker, which wins over the
            // translatable marker.
            if (collectUnknownOnly) {
                String marked = translationKey;
                if (untranslated) {
                    marked = markerUntranslated + translationKey;
                } else if (markUnmapped && masterTranslation == null) {
                    marked = markerUnmapped + translationKey;
                } else if (markTranslatable && recordUnknown) {
                    marked = markerTranslatable + translationKey;
                }

                text = prefix.toString() + marked + suffix.toString();
                if (text == null) {
                    throwNullArgument(16);
                }

                return text;
            } else {
                // The translation is shown, falling back to the source. The review marker is
                // prepended last, so with the default markers a text flagged both ways shows as
                // "⚐■ Save".
                String display = translation != null ? translation.text : translationKey;
                if (untranslated) {
                    display = markerUntranslated + display;
                } else if (markTranslatable && recordUnknown && masterTranslation == null) {
                    display = markerTranslatable + display;
                }

                if (translation != null && translation.needsReview || masterTranslation != null && masterTranslation.needsReview) {
                    display = markerNeedsReview + display;
                }

                return composeDualLanguage(display, translationKey, prefix, suffix);
            }
        } else {
            if (text == null) {
                throwNullArgument(15);
            }

            return text;
        }
    }

    /**
     * Accepts only Locale.SIMPLIFIED_CHINESE, Locale.JAPAN and ru-RU; null is rejected.
     */
    public static boolean isSupportedLocale(@Nullable Locale locale) {
        return locale == null ? false : chinese.equals(locale) || japanese.equals(locale) || russian.equals(locale);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Ignored when not enabled. Otherwise only the newest logActivitiesSize entries are kept; with
     * a size of zero, each entry is dropped right after it is added.
     */
    public static void logActivity(String activity) {
        if (enabled) {
            synchronized(activities) {
                activities.add(activity);

                while(activities.size() > logActivitiesSize) {
                    activities.removeFirst();
                }

            }
        }
    }

    /**
     * Iterates over a copy of the key set so entries can be removed during the loop. Returns
     * whether any entry was removed.
     */
    private static boolean removeMatching(@NotNull Map map, @NotNull Function predicate) {
        if (map == null) {
            throwNullArgument(21);
        }

        if (predicate == null) {
            throwNullArgument(22);
        }

        boolean changed = false;
        for (String key : new HashSet<String>(map.keySet())) {
            Boolean result = (Boolean)predicate.apply(key);
            if (result) {
                map.remove(key);
                changed = true;
            }
        }

        return changed;
    }

    @Nullable
    private static InputStream openMappingStream(@NotNull Locale locale) {
        if (locale == null) {
            throwNullArgument(23);
        }

        return resourceClass.getResourceAsStream("/i18n/" + mappingFileName(locale, null));
    }

    /**
     * zh-CN with no suffix gives "zh_CN.po"; with suffix "x" it gives "zh_CN_x.po".
     */
    @NotNull
    private static String mappingFileName(@NotNull Locale locale, @Nullable String suffix) {
        if (locale == null) {
            throwNullArgument(24);
        }

        String result = localeToFileBase(locale) + (suffix != null ? "_" + suffix : "") + ".po";
        if (result == null) {
            throwNullArgument(25);
        }

        return result;
    }

    @NotNull
    private static String localeToFileBase(@NotNull Locale locale) {
        if (locale == null) {
            throwNullArgument(26);
        }

        String result = locale.getLanguage() + "_" + locale.getCountry();
        if (result == null) {
            throwNullArgument(27);
        }

        return result;
    }

    /**
     * With dual language on and a translation that differs from the source, the output is prefix,
     * source shortened by Strings.truncate, separator, translation and suffix. For example, "Save"
     * and "Сохранить" with "|" give "Save|Сохранить". Otherwise only the prefix and suffix are
     * wrapped around the text.
     */
    @NotNull
    private static String composeDualLanguage(@NotNull String text, @NotNull String translationKey, @NotNull StringBuilder prefix, @NotNull StringBuilder suffix) {
        if (text == null) {
            throwNullArgument(28);
        }

        if (translationKey == null) {
            throwNullArgument(29);
        }

        if (prefix == null) {
            throwNullArgument(30);
        }

        if (suffix == null) {
            throwNullArgument(31);
        }

        String prefixText = prefix.toString();
        String suffixText = suffix.toString();
        String result;
        if (dualLanguage && !translationKey.equals(text)) {
            result = prefixText + Strings.truncate(translationKey, 0, dualLanguageEnglishMax) + dualLanguageSeparator + text + suffixText;
            if (result == null) {
                throwNullArgument(32);
            }

            return result;
        } else {
            result = prefixText + text + suffixText;
            if (result == null) {
                throwNullArgument(33);
            }

            return result;
        }
    }

    // Moves leading whitespace into prefix and accelerators, ellipses and tool bar hints into suffix.
    private static String splitDecorations(@NotNull WidgetType type, @NotNull String text, @NotNull StringBuilder prefix, @NotNull StringBuilder suffix) {
        if (type == null) {
            throwNullArgument(34);
        }

        if (text == null) {
            throwNullArgument(35);
        }

        if (prefix == null) {
            throwNullArgument(36);
        }

        if (suffix == null) {
            throwNullArgument(37);
        }

        // Leading whitespace is appended to the prefix, so a second call keeps the order of what
        // it strips.
        int n;
        for(n = 0; n < text.length() && Character.isWhitespace(text.charAt(n)); ++n) {
        }

        if (n > 0) {
            prefix.append(text.substring(0, n));
            text = text.substring(n);
        }

        String begin;
        if (type == WidgetType.menu || type == WidgetType.menuItem) {
            // For menus, a tab and everything after it, such as an accelerator, move to the
            // suffix. The n > 0 test keeps a text that begins with a tab unchanged.
            n = text.indexOf("\t");
            if (n > 0) {
                begin = text.substring(n);
                suffix.append(begin);
                text = text.substring(0, n);
            }

            // The ellipsis is inserted before the tab part already in the suffix, so the suffix
            // keeps the original order: ellipsis, then tab and accelerator.
            if (text.endsWith(Labels.ELLIPSIS)) {
                n = text.length() - Labels.ELLIPSIS.length();
                begin = text.substring(n);
                suffix.insert(0, begin);
                text = text.substring(0, n);
            }
        }

        String end;
        if (type == WidgetType.button && text.endsWith(Labels.ELLIPSIS)) {
            n = text.length() - Labels.ELLIPSIS.length();
            end = text.substring(n);
            suffix.append(end);
            text = text.substring(0, n);
        }

        // For tool bar tips, everything from the first run of three spaces onward moves to the
        // suffix.
        if (type == WidgetType.toolBarTip) {
            n = text.indexOf("   ");
            if (n > 0) {
                end = text.substring(n);
                suffix.append(end);
                text = text.substring(0, n);
            }
        }

        return text;
    }

    /**
     * Removes every '&' from menu texts, so "&File" becomes "File" and "A&&B" becomes "AB". Other
     * widget types keep their text.
     */
    private static String stripMnemonics(WidgetType type, String text) {
        if (type != WidgetType.menu && type != WidgetType.menuItem) {
            return text;
        } else {
            int n;
            for(n = text.indexOf("&"); n >= 0; n = text.indexOf("&")) {
                text = text.substring(0, n) + text.substring(n + 1);
            }

            return text;
        }
    }

    /**
     * Builds the plain and escaped keys in parallel: the optional window key and ".", the type
     * code, the normalized scope appended with no separator, then the quoted text. For example,
     * menuItem "Open" with window key "wnd" gives wnd.mni"Open".
     */
    @NotNull
    private static KeyPair createKey(@Nullable String scope, @NotNull String text, @NotNull WidgetType type, @Nullable String wndKey) {
        if (text == null) {
            throwNullArgument(38);
        }

        if (type == null) {
            throwNullArgument(39);
        }

        StringBuilder plain = new StringBuilder();
        StringBuilder escaped = new StringBuilder();
        String wndKeyPlain = null;
        String wndKeyEscaped = null;
        if (wndKey != null) {
            int x;
            String sym;
            // A window key ending in a quote carries a quoted symbol after its first quote. Only
            // that symbol is escaped in the escaped form; the part before the quote is copied as
            // is.
            if (wndKey.endsWith("\"")) {
                x = wndKey.indexOf("\"");
                sym = wndKey.substring(x + 1, wndKey.length() - 1);
                wndKeyPlain = wndKey.substring(0, x) + "\"" + sym + "\"";
                wndKeyEscaped = wndKey.substring(0, x) + "\"" + Escaper.escape(sym, true) + "\"";
            } else {
                // Any other window key must already be in the form Key.of reproduces, so its plain
                // and escaped forms are identical.
                Assertions.check(Key.of(wndKey).value().equals(wndKey));
                wndKeyEscaped = wndKey;
                wndKeyPlain = wndKey;
            }
        }

        if (wndKeyPlain != null) {
            appendPair(wndKeyPlain, wndKeyEscaped, plain, escaped);
            appendPair(".", ".", plain, escaped);
        }

        appendPair(type.code, type.code, plain, escaped);
        if (scope != null) {
            appendPair(Strings.normalize(scope), Strings.normalize(scope), plain, escaped);
        }

        appendQuotedKey(text, plain, escaped);
        return new KeyPair(plain.toString(), escaped.toString());
    }

    private static void appendQuotedKey(@NotNull String text, StringBuilder plain, StringBuilder escaped) {
        if (text == null) {
            throwNullArgument(40);
        }

        appendPair("\"", "\"", plain, escaped);
        appendPair(text, Escaper.escape(text, true), plain, escaped);
        appendPair("\"", "\"", plain, escaped);
    }

    private static void appendPair(String plainText, String escapedText, StringBuilder plain, StringBuilder escaped) {
        plain.append(plainText);
        escaped.append(escapedText);
    }

    @Nullable
    private static Shell findShell(Composite comp) {
        for(Object c = comp; c != null; c = ((Composite)c).getParent()) {
            if (c instanceof Shell) {
                return (Shell)c;
            }
        }

        return null;
    }

    /**
     * Does nothing unless both record paths are set, which happens only in development mode. The
     * debounced task, created with a 1000 ms delay, rewrites the unknown file and then the
     * mismatch file, each while holding its map's lock.
     */
    private static void scheduleSave() {
        if (unknownPath != null && mismatchPath != null) {
            if (saveTask == null) {
                saveTask = Debouncer.create(1000L, () -> {
                    Logger log = createLog();
                    synchronized(unknownMappings) {
                        int oldBuild;
                        // A non-empty unknown file keeps the build number from its first "BUILD:
                        // n" header; only leading "#" lines are scanned, so "# BUILD: 512" keeps
                        // 512. A non-empty file without a valid header gets 0, and an empty file
                        // gets the current build.
                        if (FileUtil.getSize(unknownPath) > 0L) {
                            oldBuild = 0;

                            try {
                                try (BufferedReader reader = Files.newBufferedReader(unknownPath)) {
                                    for(String line = reader.readLine(); line != null && line.startsWith("#"); line = reader.readLine()) {
                                        String comment = line.substring(1).trim();
                                        if (comment.startsWith("BUILD: ")) {
                                            try {
                                                oldBuild = Integer.parseInt(comment.substring("BUILD: ".length()).trim());
                                                break;
                                            } catch (NumberFormatException ignored) {
                                            }
                                        }
                                    }
                                }
                            } catch (IOException ignored) {
                            }
                        } else {
                            oldBuild = buildNumber;
                        }

                        try {
                            saveMappingFile(unknownPath, unknownMappings, "DON'T EDIT, this file will be rewritten!\n\nBUILD: " + oldBuild + "\n", log);
                        } catch (IOException ex) {
                            log.error(ex.getMessage(), ex);
                        }

                    }

                    synchronized(mismatchMappings) {
                        try {
                            saveMappingFile(mismatchPath, mismatchMappings, "DON'T EDIT, this file will be rewritten!\n", log);
                        } catch (IOException ex) {
                            log.error(ex.getMessage(), ex);
                        }

                    }
                });
            }

            saveTask.trigger();
        }
    }

    /**
     * Rereads the mapping file when its size or modification time differs from the stored values.
     * The new values are stored before the read, so a failed read leaves empty mappings and is not
     * retried until the file changes again.
     */
    private static void reloadIfChanged() {
        if (mappingPath != null) {
            if (FileUtil.getSize(mappingPath) != mappingSize || FileUtil.getLastModified(mappingPath) != mappingModified) {
                Logger log = createLog();

                try {
                    mappingModified = FileUtil.getLastModified(mappingPath);
                    mappingSize = FileUtil.getSize(mappingPath);
                    mappings = readMappingFile(mappingPath, log);
                } catch (IOException ex) {
                    mappings = Mappings.empty();
                    log.error(ex.getMessage(), ex);
                }

            }
        }
    }

    @NotNull
    private static Mappings readMappingStream(InputStream in, boolean trim, String source, Logger log) throws IOException {
        long start = System.currentTimeMillis();
        Mappings mappings = MappingIO.read(in, trim);
        long end = System.currentTimeMillis();
        log.info("Mappings '" + source + "' read in " + (end - start) + "ms");
        if (mappings == null) {
            throwNullArgument(41);
        }

        return mappings;
    }

    @NotNull
    private static Mappings readMappingFile(Path path, Logger log) throws IOException {
        long start = System.currentTimeMillis();
        Mappings mappings = MappingIO.read(path);
        long end = System.currentTimeMillis();
        log.info("Mappings '" + path.toString() + "' read in " + (end - start) + "ms");
        if (mappings == null) {
            throwNullArgument(42);
        }

        return mappings;
    }

    /**
     * Fills the given map from a record file and logs how long it took.
     */
    private static void loadMappingFile(Path path, Map mappings, Logger log) throws IOException {
        long start = System.currentTimeMillis();
        MappingIO.load(path, mappings);
        long end = System.currentTimeMillis();
        log.info("Mappings '" + path.toString() + "' read in " + (end - start) + "ms");
    }

    /**
     * Writes the map under the given header and logs how long the write took.
     */
    private static void saveMappingFile(Path path, Map mappings, String header, Logger log) throws IOException {
        long start = System.currentTimeMillis();
        MappingIO.save(path, mappings, header);
        long end = System.currentTimeMillis();
        log.info("Mappings '" + path.getFileName().toString() + "' written in " + (end - start) + "ms");
    }

    private static Logger createLog() {
        return LoggerFactory.getLogger("i18n");
    }

    // Reports a violated @NotNull contract for the parameter or return value identified by index.
    private static void throwNullArgument(int index) {
        String format;
        // Return-value indexes (12, 15, 16, 25, 27, 32, 33, 41, 42) raise IllegalStateException
        // with no argument. Any other index raises IllegalArgumentException naming a parameter
        // position, so index 6 gives "Argument 1 for @NotNull parameter must not be null".
        switch (index) {
            case 12:
            case 15:
            case 16:
            case 25:
            case 27:
            case 32:
            case 33:
            case 41:
            case 42:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        int argCount;
        switch (index) {
            case 12:
            case 15:
            case 16:
            case 25:
            case 27:
            case 32:
            case 33:
            case 41:
            case 42:
                argCount = 0;
                break;
            default:
                argCount = 1;
                break;
        }
        Object[] args = new Object[argCount];
        switch (index) {
            case 1:
            case 4:
            case 6:
            case 9:
            case 10:
            case 13:
            case 18:
            case 22:
            case 29:
            case 35:
            case 38:
                args[0] = "1";
                break;
            case 2:
            case 20:
            case 31:
            case 37:
                args[0] = "3";
                break;
            case 5:
            case 7:
            case 11:
            case 14:
            case 19:
            case 30:
            case 36:
            case 39:
                args[0] = "2";
                break;
            case 12:
            case 15:
            case 16:
            case 25:
            case 27:
            case 32:
            case 33:
            case 41:
            case 42:
                break;
            default:
                args[0] = "0";
                break;
        }
        String message = String.format(format, args);
        RuntimeException ex;
        switch (index) {
            case 12:
            case 15:
            case 16:
            case 25:
            case 27:
            case 32:
            case 33:
            case 41:
            case 42:
                ex = new IllegalStateException(message);
                break;
            default:
                ex = new IllegalArgumentException(message);
                break;
        }
        throw ex;
    }

    static {
        // Runs after the configuration fields above, because static initializers run in textual
        // order, so enabled sees their values.
        enabled = collectUnknownOnly || developmentPath != null;
        keyToTranslation = new HashMap();
        unknownMappings = new HashMap();
        mismatchMappings = new HashMap();
        activities = Collections.synchronizedList(new LinkedList());
        mappings = Mappings.empty();
        masterMappings = Mappings.empty();
    }
}

/*
 * Converts between gettext .po/.pot files and the in-memory forms: parse turns the text into Entry
 * objects, read turns those into a Mappings lookup, load turns them into key-to-Record entries,
 * and save writes such a map back out. Entries without msgctxt reach Mappings as key-less text
 * translations but are dropped by load. A file written by save loads back to the same keys,
 * sources, targets, activities and review flags, since a null target is written as an empty msgstr
 * and read back as null.
 */
package talvatra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes gettext .po/.pot files: msgctxt holds the key, msgid the English text, msgstr
 * the translation; "#, fuzzy" marks needs-review, "#, automatic" machine-made, "#." activities.
 */
public final class MappingIO {
    private MappingIO() {
    }

    /**
     * With template, the msgid is the entry's text (a .pot carries no translations); otherwise
     * entries with an empty msgstr are left out. The header entry (empty msgid) is skipped.
     */
    public static Mappings read(InputStream in, boolean template) throws IOException {
        final Mappings mappings = Mappings.empty();
        for (Entry e : parse(in)) {
            // The header entry's msgid is empty, so this skips it before any mapping is added.
            if (e.msgid.isEmpty()) continue;
            // With template true, each entry's text is its msgid; e.g. msgid "Open" gives the text
            // "Open" even though a .pot msgstr is empty.
            final String text = template ? e.msgid : e.msgstr;
            if (text.isEmpty()) continue;
            // A null msgctxt files the translation under its msgid text rather than under a key.
            mappings.add(e.msgctxt, e.msgid, new Translation(text, e.automatic, e.fuzzy));
        }
        return mappings;
    }

    public static Mappings read(Path path) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return read(in, false);
        }
    }

    /** Adds the keyed entries of the file to the map, as written by save. */
    public static void load(Path path, Map<String, Record> map) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            for (Entry e : parse(in)) {
                // Only keyed entries fit the map, so entries without msgctxt are skipped.
                if (e.msgctxt == null) continue;
                // An empty msgstr becomes a null target, matching how save writes a missing
                // target.
                map.put(e.msgctxt, new Record(e.msgid, e.msgstr.isEmpty() ? null : e.msgstr, e.activities, e.fuzzy));
            }
        }
    }

    /** Rewrites the file: the header as comment lines, then the entries sorted by key. */
    public static void save(Path path, Map<String, Record> map, String header) throws IOException {
        try (Writer out = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            // The limit -1 keeps trailing empty pieces, so "a\n" writes "# a" and then a bare "#"
            // line.
            for (String line : header.split("\n", -1)) {
                out.write(line.isEmpty() ? "#\n" : "# " + line + "\n");
            }
            for (String key : Mappings.sortedKeys(map.keySet())) {
                final Record record = map.get(key);
                // The blank line ends the previous entry for parse, which closes an entry on a
                // blank line after its msgstr.
                out.write("\n");
                for (String activity : record.activities()) {
                    // A comment line cannot continue onto the next line, so line breaks in an
                    // activity become spaces.
                    out.write("#. " + activity.replace('\n', ' ') + "\n");
                }
                if (record.needsReview()) out.write("#, fuzzy\n");
                out.write("msgctxt " + quote(key) + "\n");
                out.write("msgid " + quote(record.source()) + "\n");
                out.write("msgstr " + quote(record.target() != null ? record.target() : "") + "\n");
            }
        }
    }

    private static String quote(String s) {
        return "\"" + Escaper.escape(s, true) + "\"";
    }

    /**
     * msgctxt stays null until a msgctxt keyword is seen, which is how key-less entries are told
     * apart.
     */
    private static final class Entry {
        @Nullable String msgctxt;
        String msgid = "";
        String msgstr = "";
        boolean fuzzy;
        boolean automatic;
        final List<String> activities = new ArrayList<>();
    }

    private static List<Entry> parse(InputStream in) throws IOException {
        final List<Entry> entries = new ArrayList<>();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        Entry entry = new Entry();
        String field = null;
        boolean hasMsgstr = false;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            // Stripping lets indented lines and trailing spaces parse like plain ones.
            line = line.strip();
            // a keyword after a complete entry, or a blank line, ends it
            final boolean keyword = line.startsWith("msgctxt") || line.startsWith("msgid") || line.startsWith("#");
            // Only once msgstr has been seen does a blank line or a new msgctxt, msgid or comment
            // close the entry; quoted lines after msgstr still extend it.
            if (hasMsgstr && (line.isEmpty() || keyword)) {
                entries.add(entry);
                entry = new Entry();
                field = null;
                hasMsgstr = false;
            }
            if (line.isEmpty()) continue;
            // Flags are comma-separated, so "#, fuzzy, c-format" sets fuzzy and ignores the rest.
            if (line.startsWith("#,")) {
                for (String flag : line.substring(2).split(",")) {
                    entry.fuzzy |= flag.strip().equals("fuzzy");
                    entry.automatic |= flag.strip().equals("automatic");
                }
            } else if (line.startsWith("#.")) {
                entry.activities.add(line.substring(2).strip());
            } else if (line.startsWith("#")) {
                // Other comments, such as the header lines save writes, are ignored.
                continue;
            } else if (line.startsWith("\"")) {
                // A quoted line continues the last keyword's string, so it needs a keyword before
                // it.
                if (field == null) throw new IOException("String without keyword: " + line);
                append(entry, field, unquote(line));
            } else {
                final int space = line.indexOf(' ');
                field = space < 0 ? line : line.substring(0, space);
                if (!field.equals("msgctxt") && !field.equals("msgid") && !field.equals("msgstr")) {
                    throw new IOException("Unknown keyword: " + line);
                }
                // Starting from "" keeps append from concatenating onto null.
                if (field.equals("msgctxt")) entry.msgctxt = "";
                hasMsgstr |= field.equals("msgstr");
                // A keyword with no string after it adds an empty string.
                append(entry, field, unquote(space < 0 ? "\"\"" : line.substring(space + 1).strip()));
            }
        }
        // The final entry may end at end of input without a blank line.
        if (hasMsgstr) entries.add(entry);
        return entries;
    }

    private static void append(Entry entry, String field, String text) {
        switch (field) {
            case "msgctxt" -> entry.msgctxt = entry.msgctxt + text;
            case "msgid" -> entry.msgid += text;
            default -> entry.msgstr += text;
        }
    }

    /** The content of a quoted .po string, with its escapes resolved. */
    private static String unquote(String quoted) throws IOException {
        if (quoted.length() < 2 || !quoted.startsWith("\"") || !quoted.endsWith("\"")) {
            throw new IOException("Not a quoted string: " + quoted);
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 1; i < quoted.length() - 1; i++) {
            char c = quoted.charAt(i);
            // Escapes resolve to their character, e.g. "a\nb" becomes a, line break, b; a
            // backslash just before the closing quote is kept literally.
            if (c == '\\' && i + 1 < quoted.length() - 1) {
                c = quoted.charAt(++i);
                switch (c) {
                    case 'n' -> sb.append('\n');
                    case 'r' -> sb.append('\r');
                    case 't' -> sb.append('\t');
                    default -> sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

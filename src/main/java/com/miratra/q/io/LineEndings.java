package com.miratra.q.io;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The line separator a text uses: one kind, MIXED, NONE (no separator at all) or the platform DEFAULT.
 */
public enum LineEndings {
    LF("\n"), CRLF("\r\n"), CR("\r"), NONE(null), MIXED(null), DEFAULT(System.lineSeparator());

    private final String separator;

    LineEndings(String separator) {
        this.separator = separator;
    }

    /** The separator text, null when the text has none or several. */
    @Nullable
    public String getSeparator() {
        return separator;
    }

    public static boolean hasLineSeparator(@NotNull String line) {
        return line.endsWith("\n") || line.endsWith("\r");
    }

    /** The kind used by lines that keep their separators. */
    @NotNull
    public static LineEndings of(@NotNull Iterable<String> lines) {
        LineEndings found = NONE;
        for (String line : lines) {
            LineEndings kind = line.endsWith("\r\n") ? CRLF : line.endsWith("\n") ? LF : line.endsWith("\r") ? CR : NONE;
            if (kind != NONE && found != NONE && kind != found) {
                return MIXED;
            }
            found = kind != NONE ? kind : found;
        }
        return found;
    }
}

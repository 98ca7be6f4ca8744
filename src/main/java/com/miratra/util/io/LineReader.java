/*
 * Splits the characters of a Reader into lines one character at a time, treating \n, \r\n and a
 * lone \r as line ends. readLines consumes the reader to its end, and the separators list, when
 * given, receives one entry per line end, in order.
 */
package com.miratra.util.io;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a text into lines without their separators (\n, \r\n or \r); each separator is added to
 * the given list when there is one.
 */
public final class LineReader {
    private final Reader reader;
    private final List<String> separators;

    public LineReader(@NotNull Reader reader, @Nullable List<String> separators) {
        this.reader = reader;
        this.separators = separators;
    }

    @NotNull
    public List<String> readLines() throws IOException {
        final List<String> lines = new ArrayList<>();
        final StringBuilder line = new StringBuilder();
        int c = reader.read();
        while (c >= 0) {
            if (c == '\n' || c == '\r') {
                int next = reader.read();
                // A \r needs one character of lookahead: for "a\r\nb", next is \n, crlf is true
                // and that \n is skipped; for "a\rb", next is b and becomes the following c, so no
                // character is lost.
                final boolean crlf = c == '\r' && next == '\n';
                lines.add(line.toString());
                line.setLength(0);
                if (separators != null) {
                    separators.add(crlf ? "\r\n" : String.valueOf((char) c));
                }
                c = crlf ? reader.read() : next;
            } else {
                line.append((char) c);
                c = reader.read();
            }
        }
        // A trailing line end adds no empty last line: "a\n" gives ["a"], while "a\n\n" gives
        // ["a", ""], and empty input gives an empty list.
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines;
    }
}

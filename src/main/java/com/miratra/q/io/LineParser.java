package com.miratra.q.io;

import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.Nullable;

/**
 * Reads a text line by line and hands each line (without its terminator) and its terminator
 * ("\n", "\r\n", "\r", or null for the last line without one) to processLine.
 */
public abstract class LineParser {
    protected abstract void processLine(StringBuilder line, @Nullable String terminator);

    public void parse(Reader reader) throws IOException {
        final StringBuilder line = new StringBuilder();
        int c = reader.read();
        while (c != -1) {
            final int next = c == '\r' ? reader.read() : -2;
            if (c == '\n' || c == '\r') {
                processLine(line, c == '\r' && next == '\n' ? "\r\n" : c == '\r' ? "\r" : "\n");
                line.setLength(0);
                c = next == -2 || next == '\n' ? reader.read() : next;
                continue;
            }
            line.append((char) c);
            c = reader.read();
        }
        if (line.length() > 0) {
            processLine(line, null);
        }
    }
}

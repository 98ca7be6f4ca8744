package com.miratra.q.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * Copies data into files and makes temporary files beside others.
 */
public final class FileCopier {
    private FileCopier() {
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }

    public static Path createTempFile(String prefix, @Nullable String suffix, Path dir) throws IOException {
        return Files.createTempFile(dir, prefix, suffix);
    }

    /** True if child equals dir or lies below it (compared as absolute normalized paths). */
    public static boolean isWithin(Path child, Path dir) {
        return child.toAbsolutePath().normalize().startsWith(dir.toAbsolutePath().normalize());
    }
}

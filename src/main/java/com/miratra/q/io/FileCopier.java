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

    /** Whether both paths lead to one file (EXACT: as the file system resolves them); paths that do not exist match only themselves. */
    public static boolean isSameFile(Path a, Path b, talvatra.FileCompareMode mode) {
        try {
            return Files.exists(a) && Files.exists(b) ? Files.isSameFile(a, b) : a.toAbsolutePath().normalize().equals(b.toAbsolutePath().normalize());
        } catch (IOException e) {
            return false;
        }
    }

    /** The entries of dir as the file system names them. */
    public static java.util.List<Path> listFiles(Path dir) throws IOException {
        try (java.util.stream.Stream<Path> entries = Files.list(dir)) {
            return entries.toList();
        }
    }

    /** Whether both files hold the same bytes. */
    public static boolean contentEquals(Path a, Path b) throws IOException {
        return Files.size(a) == Files.size(b) && Files.mismatch(a, b) == -1;
    }
}

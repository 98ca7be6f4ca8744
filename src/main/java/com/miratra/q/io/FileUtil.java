package com.miratra.q.io;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.jetbrains.annotations.Nullable;

/**
 * File and path helpers of the program.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /** Deletes the file or empty directory; true if it is gone afterwards. */
    public static boolean delete(Path path) {
        try {
            Files.deleteIfExists(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static Writer openOutput(Path path) throws IOException {
        return new OutputStreamWriter(Files.newOutputStream(path), StandardCharsets.UTF_8);
    }

    public static String toPathString(Path path) {
        return path.toAbsolutePath().toString();
    }

    public static Path normalize(Path path) {
        return path.toAbsolutePath().normalize();
    }

    public static Path toPath(String path) {
        return Path.of(path);
    }

    /** The path the string names on this machine, null if it names none. */
    public static @Nullable Path toLocalPath(String path) {
        try {
            return Path.of(path);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    public static void ensureDirectory(Path dir) {
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Path resolveFile(Path dir, String name) {
        return dir.resolve(name);
    }

    public static void createIfMissing(Path file) throws IOException {
        if (!Files.exists(file)) {
            Files.createFile(file);
        }
    }

    public static long getSize(Path file) {
        try {
            return Files.size(file);
        } catch (IOException e) {
            return 0;
        }
    }

    public static long getLastModified(Path file) {
        try {
            return Files.getLastModifiedTime(file).toMillis();
        } catch (IOException e) {
            return 0;
        }
    }

    public static long lastModified(Path file) {
        return getLastModified(file);
    }

    public static void move(Path source, Path target) throws IOException {
        Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
    }

    /** The real path (links resolved); the absolute normalized path where it cannot be resolved. */
    public static Path toRealPath(Path path) {
        try {
            return path.toRealPath();
        } catch (IOException e) {
            return path.toAbsolutePath().normalize();
        }
    }

    public static boolean isDirectory(Path path) {
        return Files.isDirectory(path);
    }

    public static boolean exists(Path path) {
        return Files.exists(path);
    }

    /** The file name without its last extension. */
    public static String getBaseName(Path path) {
        final String name = path.getFileName().toString();
        final int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Renames source to target (which must not exist); false if that failed. */
    public static boolean renameFile(Path source, Path target) {
        try {
            Files.move(source, target);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The last name of a path given as text ("" for a root). */
    public static String getName(String path) {
        final Path name = Path.of(path).getFileName();
        return name != null ? name.toString() : "";
    }
}

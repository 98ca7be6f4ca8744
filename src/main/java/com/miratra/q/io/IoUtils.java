/*
 * Copies a URL's data, a file or a stream to a target, creating the target's parent directories
 * before writing so a copy into a new folder succeeds.
 */
package com.miratra.q.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Copies of streams, URLs and files.
 */
public final class IoUtils {
    private IoUtils() {
    }

    public static void copyUrlToFile(URL url, Path target, CopyMode mode) throws IOException {
        try (InputStream in = url.openStream()) {
            Files.createDirectories(target.toAbsolutePath().getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static void copyFile(Path source, Path target, boolean overwrite) throws IOException {
        Files.createDirectories(target.toAbsolutePath().getParent());
        if (overwrite) {
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
        } else {
            // Without overwrite, an existing target makes Files.copy throw
            // FileAlreadyExistsException and leaves that target as it was.
            Files.copy(source, target);
        }
    }

    /** Copies all of in to out and closes in. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Only in is closed here; out stays open for the caller.
        try (in) {
            in.transferTo(out);
        }
    }
}

package com.miratra.q.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The bytes to read for one side of a compare: a file, read up to a size limit (0 = no limit).
 */
public record FileContent(@NotNull Path path, int maxSize) {
    /** The same content with the given size limit; null stays null. */
    @Nullable
    public static FileContent limit(@Nullable FileContent content, int maxSize) {
        return content != null ? new FileContent(content.path, maxSize) : null;
    }

    /** Reads at most limit bytes (0 = all); a longer file yields limit + 1 bytes so callers see it was cut. */
    public byte[] read(int limit) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return limit > 0 ? in.readNBytes(limit + 1) : in.readAllBytes();
        }
    }
}

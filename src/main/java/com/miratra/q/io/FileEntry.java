package com.miratra.q.io;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The file one side of a compare stands for (its place on disk, which may not exist).
 */
public record FileEntry(@NotNull Path path) {
    public boolean exists() {
        return Files.exists(path);
    }
}

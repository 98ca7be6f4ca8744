/*
 * Wraps a path and reads the whole file into memory on each read call; it throws IOException when
 * the file cannot be read.
 */
package com.miratra.util.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A file to read data from.
 */
public final class FileSource {
    private final Path path;

    public FileSource(Path path) {
        this.path = path;
    }

    public byte[] read() throws IOException {
        return Files.readAllBytes(path);
    }
}

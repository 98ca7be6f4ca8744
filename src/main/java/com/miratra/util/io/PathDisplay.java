package com.miratra.util.io;

import java.nio.file.Path;

/**
 * Paths as shown to users.
 */
public final class PathDisplay {
    private PathDisplay() {
    }

    public static String format(Path path) {
        return path.toAbsolutePath().normalize().toString();
    }
}

package com.miratra.q.io;

import org.jetbrains.annotations.NotNull;

/**
 * What one side of a compare shows, as its title (for example "a.txt (BASE)").
 */
public record FileInfo(@NotNull String title) {
}

package talvatra;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Temporary files that keep a given file name (so their type shows), each in its own directory.
 */
public final class TempFiles {
    private TempFiles() {
    }

    /** An empty file named name in a new temp directory; deleted with its directory on exit. */
    public static @NotNull Path createTempFile(@NotNull String prefix, @NotNull String suffix, @NotNull String name) throws IOException {
        final Path dir = Files.createTempDirectory(prefix);
        final Path file = Files.createFile(dir.resolve(name + suffix));
        dir.toFile().deleteOnExit();
        file.toFile().deleteOnExit();
        return file;
    }
}

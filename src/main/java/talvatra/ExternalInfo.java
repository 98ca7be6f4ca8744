/*
 * Pairs a versioned directory with the raw svn:externals text found on it.
 */
package talvatra;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A directory holding an svn:externals definition, with the definition text.
 */
public final class ExternalInfo {
    private final Path directory;
    private final String definition;

    public ExternalInfo(@NotNull Path directory, @NotNull String definition) {
        this.directory = directory;
        this.definition = definition;
    }

    public @NotNull Path getDirectory() {
        return directory;
    }

    public @NotNull String getDefinition() {
        return definition;
    }

    @Override
    public String toString() {
        // For example, "trunk/app: lib ^/libs/x".
        return directory + ": " + definition;
    }
}

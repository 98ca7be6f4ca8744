/*
 * Holds a working copy's top directory in absolute, normalized form and builds SvnTargets relative
 * to it. Two roots are equal exactly when their paths are, so the optional display name takes no
 * part in equals or hashCode.
 */
package talvatra;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The top directory of a working copy, against which SvnTargets are relative.
 */
public class WorkingCopyRoot {
    private final Path path;
    private final String name;

    public WorkingCopyRoot(@NotNull Path path, @Nullable String name) {
        // Normalizing here makes spellings such as /wc/./src and /wc/src the same root for equals
        // and hashCode.
        this.path = path.toAbsolutePath().normalize();
        this.name = name;
    }

    public @NotNull Path getPath() {
        return path;
    }

    public @NotNull SvnTarget getTarget(@NotNull MergeInfoPath relativePath) {
        return new SvnTarget(relativePath, this);
    }

    public @NotNull String getDisplayName() {
        return name != null ? name : path.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WorkingCopyRoot && ((WorkingCopyRoot) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }

    @Override
    public String toString() {
        return path.toString();
    }
}

package talvatra;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An SVN changelist as the working copy reports it: its name and the paths in it.
 */
public final class SvnChangelist {
    private final String name;
    private final List<Path> paths = new ArrayList<>();

    public SvnChangelist(@Nullable String name) {
        this.name = name;
    }

    /** The name, or null for the paths in no changelist. */
    public @Nullable String getName() {
        return name;
    }

    public @NotNull List<Path> getPaths() {
        return Collections.unmodifiableList(paths);
    }

    void addPath(@NotNull Path path) {
        paths.add(path);
    }

    @Override
    public String toString() {
        return name + paths;
    }
}

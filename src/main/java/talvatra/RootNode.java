package talvatra;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The root of an open working copy, with the status models shown under it.
 */
public final class RootNode extends WorkingCopyRoot {
    private final List<WorkingCopySelection> models;

    public RootNode(@NotNull Path path, String name, @NotNull List<WorkingCopySelection> models) {
        super(path, name);
        this.models = List.copyOf(models);
    }

    public @NotNull List<WorkingCopySelection> getModels() {
        return models;
    }
}

package talvatra;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the status model of a directory among the models shown under a working-copy root.
 */
public final class RootResolver {
    private final RootNode root;

    public RootResolver(@NotNull RootNode root) {
        this.root = root;
    }

    /** The model whose working directory is directory; the root's first model if none is. */
    @NotNull
    public WorkingCopySelection resolve(@NotNull Path directory) {
        for (WorkingCopySelection model : root.getModels()) {
            if (model.getWorkingDirectory().equals(directory)) {
                return model;
            }
        }
        return root.getModels().get(0);
    }
}

package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Opens views of a working copy in their own windows, owned by the working copy's window.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void show(@NotNull WorkingCopy context, @NotNull ConflictDiff diff) {
        diff.open(context.getParentWindow().getShell());
    }
}

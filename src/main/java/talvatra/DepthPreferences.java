package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The depth last chosen in a depth chooser, offered again next time.
 */
public final class DepthPreferences {
    private Depth depth = Depth.EMPTY;

    @NotNull
    public Depth getDepth() {
        return depth;
    }

    public void setDepth(@NotNull Depth depth) {
        this.depth = depth;
    }
}

package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * What a node selection covers: the items at or below its root target.
 */
public final class SelectionConfig {
    /** Tells whether a target lies below the root (or is the root, with orSelf set). */
    @FunctionalInterface
    public interface Matcher {
        boolean matches(@NotNull SvnTarget target, boolean orSelf);
    }

    private final SvnTarget root;

    public SelectionConfig(@NotNull SvnTarget root) {
        this.root = root;
    }

    public @NotNull Matcher getMatcher() {
        return root::isAncestorOf;
    }
}

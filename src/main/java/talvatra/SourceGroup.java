package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An added file and the removed files that may have become it, best match first.
 */
public final class SourceGroup {
    private final SvnTarget target;
    private final List<MovePair> candidates;

    public SourceGroup(@NotNull SvnTarget target, @NotNull List<MovePair> candidates) {
        this.target = target;
        this.candidates = List.copyOf(candidates);
    }

    public @NotNull SvnTarget getTarget() {
        return target;
    }

    public @NotNull List<MovePair> getCandidates() {
        return candidates;
    }
}

package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A suggested move: a removed (missing) source, the added target it probably became, and how
 * similar their contents are (0-1).
 */
public final class MovePair {
    private final SvnTarget source;
    private final SvnTarget target;
    private final double similarity;

    public MovePair(@NotNull SvnTarget source, @NotNull SvnTarget target, double similarity) {
        this.source = source;
        this.target = target;
        this.similarity = similarity;
    }

    public @NotNull SvnTarget getSource() {
        return source;
    }

    public @NotNull SvnTarget getTarget() {
        return target;
    }

    public double getSimilarity() {
        return similarity;
    }

    @Override
    public String toString() {
        return source + " -> " + target + " (" + similarity + ")";
    }
}

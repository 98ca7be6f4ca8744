package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Decides whether an action applies to a selection, and applies it.
 */
public interface SelectionFilter {
    boolean accepts(@NotNull FileSelection selection);

    void apply(@NotNull FileSelection selection);
}

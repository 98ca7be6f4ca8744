package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * How a table is set up: the syntax of the patterns typed into its filter field.
 */
public record TableConfiguration(@NotNull PatternFactory getPatternFactory) {
}

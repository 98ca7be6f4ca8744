package talvatra;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a typed filter pattern into a name matcher.
 */
@FunctionalInterface
public interface PatternFactory {
    @NotNull
    Predicate<String> createPattern(@NotNull String pattern);
}

package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Takes a view a dialog asked to open (e.g. a compare) and shows it.
 */
@FunctionalInterface
public interface ResultSink {
    void accept(@NotNull Navigator view);
}

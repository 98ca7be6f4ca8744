package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Takes a new font when the font setting changes.
 */
public interface FontConsumer {
    void applyFont(@NotNull FontSpec spec);
}

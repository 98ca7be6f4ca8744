package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a widget (a button, a menu) under the given parent.
 */
public interface ComponentFactory {
    @NotNull
    Object createComponent(@NotNull Object parent);
}

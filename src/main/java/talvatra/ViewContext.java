package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The view side of a window: the working-copy models it shows.
 */
public interface ViewContext {
    @NotNull
    ModelProvider getModelProvider();
}

package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * What a task needs from the UI side: the owning window for prompts and messages.
 */
public class ClientContext {
    private final Authentication parent;

    public ClientContext(@NotNull Authentication parent) {
        this.parent = parent;
    }

    public @NotNull Authentication getParent() {
        return parent;
    }
}

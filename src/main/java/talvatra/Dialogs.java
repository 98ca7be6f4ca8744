package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for dialogs that pick a node of a working-copy tree.
 */
public final class Dialogs {
    private Dialogs() {
    }

    /** The node at node's path in the view's (reloaded) model. */
    @NotNull
    public static Result resolve(@NotNull TreeView view, @NotNull SvnNode node) {
        return new Result(view.getModel().getNode(node.getPath()));
    }
}

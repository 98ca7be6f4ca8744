package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Run when ignoring directories is confirmed: goes on to the pattern dialog.
 */
class IgnoreNodesRunnable extends TaskBase {
    private final IgnorePatternAction action;
    private final List nodes;

    IgnoreNodesRunnable(@NotNull IgnorePatternAction action, @NotNull List nodes) {
        this.action = action;
        this.nodes = nodes;
    }

    @Override
    protected void execute() {
        action.ignoreFiles(nodes);
    }
}

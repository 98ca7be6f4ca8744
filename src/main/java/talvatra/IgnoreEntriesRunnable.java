package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Run when ignoring the selected entries is confirmed: ignores them by name.
 */
class IgnoreEntriesRunnable extends TaskBase {
    private final IgnorePatternAction action;
    private final List items;

    IgnoreEntriesRunnable(@NotNull IgnorePatternAction action, @NotNull List items) {
        this.action = action;
        this.items = items;
    }

    @Override
    protected void execute() {
        IgnorePatternRunnable.ignore(action, NodeUtil.getTargets(items, false, true), null);
    }
}

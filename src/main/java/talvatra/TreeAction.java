package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the main view ({@link MainView}): it runs on the view while it is enabled.
 */
public abstract class TreeAction {
    private final MainView view;
    private boolean enabled;

    protected TreeAction(@NotNull MainView view) {
        this.view = view;
    }

    /** Reads again whether the action can run on the view. */
    public void updateState() {
        enabled = isEnabledFor(view);
    }

    /** Whether the action can run on the view; by default while the view is shown. */
    protected boolean isEnabledFor(@NotNull MainView view) {
        return view.getControl() != null && !view.getControl().isDisposed();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void perform() {
        updateState();
        if (enabled) {
            performOn(view);
        }
    }

    protected abstract void performOn(@NotNull MainView view);
}

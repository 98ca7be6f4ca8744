package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit step that works on the commit state: it shows the state it is loaded with and, when
 * the user goes on, applies its choices to the state and calls done.
 */
public abstract class CommitStateStep implements CommitStep {
    /** Whether the step has anything to show for the state; steps that don't are skipped. */
    public boolean isApplicable(@NotNull CommitState state) {
        return true;
    }

    /** Shows the state on the page. */
    public abstract void load(@NotNull CommitState state);

    /** Applies the page's choices to the state, then runs done (or leaves it, to stay on the page). */
    public abstract void apply(@NotNull CommitState state, @NotNull Runnable done);

    /** The step's page becomes the current one. */
    public void activate() {
    }

    /** The dialog closes while this step is current. */
    public void onLeave() {
    }

    /** The dialog closed; cancelled tells that the commit does not run. */
    public void onClose(boolean cancelled) {
    }

    public void setInitialSelection(@Nullable InitialSelection selection) {
    }
}

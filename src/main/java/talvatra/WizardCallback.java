package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * Told when a wizard closes; runs {@link #onFinished()} when it was closed with Finish.
 */
public abstract class WizardCallback implements DialogCallback {
    /** The action id a wizard closed with Finish reports. */
    public static final String FINISHED = "finish";

    @Override
    public final void closed(@Nullable String actionId) {
        if (FINISHED.equals(actionId)) {
            onFinished();
        }
    }

    protected abstract void onFinished();
}

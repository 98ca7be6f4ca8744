package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Told when a frame is shown and when it is gone.
 */
public interface FrameListener {
    void onFrameAttached(@NotNull Frame frame);

    void onFrameRemoved(@NotNull Frame frame);
}

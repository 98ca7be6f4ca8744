package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Maps the progress of one part of a task onto the steps from..to (of total) of the whole.
 */
public final class SubProgress {
    private SubProgress() {
    }

    public static @NotNull Repository split(@NotNull Repository progress, int from, int to, int total) {
        return (done, count) -> progress.report(from * count + (to - from) * done, total * Math.max(1, count));
    }
}

package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * What a progress report is about, e.g. the revision being fetched ("r12").
 */
public record ProgressInfo(@NotNull String getText) {
}

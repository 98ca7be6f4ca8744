package talvatra;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Hands the comparison of one revision pair to the output sink.
 */
public final class DiffLauncher {
    private DiffLauncher() {
    }

    /** The sides are compared as text with the viewer's own options; diffOptions and options are kept for callers. */
    public static void launch(@NotNull RevisionPair pair, @NotNull OutputSink sink, @NotNull ActionContext env, @NotNull Authentication parent, DiffOptions diffOptions,
                              ClientContext context, ExecutionFactory factory, RemoteOptions options, @NotNull Repository progress) {
        sink.accept(new RevisionDiffOperation(env, parent, null, Set.of(pair), progress));
    }
}

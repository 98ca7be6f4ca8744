package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports what a long walk is doing (a status text) to whoever shows it, and whether it was cancelled.
 */
public final class ProgressReporter {
    private final ProgressSink sink;
    private volatile String text;
    private int ticks;

    public ProgressReporter(@NotNull ProgressSink sink) {
        this.sink = sink;
    }

    public void setText(@NotNull String text) {
        this.text = text;
    }

    /** The last text reported, or null if none yet. */
    public @Nullable String getText() {
        return text;
    }

    public boolean isCancelled() {
        return sink.isCancelled();
    }

    /** One more item walked; the text then tells how many. */
    public void tick() {
        setText(++ticks + " items");
    }
}

package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Body text of a notification, built by its populateMessage.
 */
public final class MessageContent {
    private final StringBuilder text = new StringBuilder();

    public void append(@NotNull String s) {
        text.append(s);
    }

    public void appendLineBreaks(int count) {
        text.append("\n".repeat(count));
    }

    @NotNull
    public String getText() {
        return text.toString().strip();
    }
}

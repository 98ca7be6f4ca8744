/*
 * Immutable message holding one string, which it appends unchanged to a description builder. Two
 * instances are equal exactly when their strings are equal, and hashCode follows the string.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A plain-text {@link Message}.
 */
public final class TextMessage implements Message {
    /**
     * Shared instance with no text; because equality is by content, new TextMessage("") equals it.
     */
    public static final TextMessage EMPTY = new TextMessage("");
    private final String text;

    public TextMessage(@NotNull String text) {
        this.text = text;
    }

    @NotNull
    public String getText() {
        return text;
    }

    @Override
    public void writeTo(DescriptionBuilder builder) {
        builder.append(text);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextMessage && ((TextMessage) o).text.equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}

package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a cell's text piece by piece; a style set applies to the text appended after it.
 */
public class DescriptionBuilder {
    private final StringBuilder text = new StringBuilder();
    /** Per style change: the text offset it starts at and the style. */
    private final List<Object[]> styles = new ArrayList<>();

    public DescriptionBuilder append(@Nullable String part) {
        text.append(part != null ? part : "");
        return this;
    }

    public void setStyle(@NotNull ColorStyle style) {
        styles.add(new Object[] {text.length(), style});
    }

    /** The style of the text at the offset, null for the plain style. */
    @Nullable
    public ColorStyle getStyleAt(int offset) {
        ColorStyle result = null;
        for (Object[] change : styles) {
            if ((int) change[0] <= offset) {
                result = (ColorStyle) change[1];
            }
        }
        return result;
    }

    /** Appends a titled reference: "title <url>". */
    public DescriptionBuilder addLink(@NotNull String title, @NotNull String url) {
        return append(title + " <" + url + ">");
    }

    @Override
    public String toString() {
        return text.toString();
    }

    /** Appends "name=value", separated by ", " from what came before (for diagnostic texts). */
    public DescriptionBuilder add(@NotNull String name, @Nullable Object value) {
        return append((text.length() > 0 ? ", " : "") + name + "=" + value);
    }

    /** Appends a text and, when there is one, its detail in brackets. */
    public DescriptionBuilder append(@Nullable String part, @Nullable String detail) {
        return append(part).append(detail == null || detail.isEmpty() ? "" : " [" + detail + "]");
    }

    /** Styles the text appended from now on. */
    public DescriptionBuilder append(@NotNull ColorStyle style) {
        setStyle(style);
        return this;
    }

    /** Appends the part in the style; the text after it is plain again. */
    public DescriptionBuilder append(@Nullable String part, @NotNull ColorStyle style) {
        setStyle(style);
        append(part);
        styles.add(new Object[] {text.length(), null});
        return this;
    }
}

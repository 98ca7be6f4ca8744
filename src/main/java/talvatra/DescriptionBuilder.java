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
}

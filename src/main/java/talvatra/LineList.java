/*
 * Wraps an unmodifiable copy of the given lines, so later changes to the caller's list don't show
 * here; of is the only way to build one.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The lines of a text, without their separators.
 */
public final class LineList {
    private final List<String> lines;

    private LineList(List<String> lines) {
        this.lines = List.copyOf(lines);
    }

    @NotNull
    public static LineList of(@NotNull List<String> lines) {
        return new LineList(lines);
    }

    public int size() {
        return lines.size();
    }

    public String get(int index) {
        return lines.get(index);
    }
}

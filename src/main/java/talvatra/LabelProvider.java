package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table column: its title, the cell text of a row and the order of rows by it (by text, no text
 * first).
 */
public abstract class LabelProvider<T> {
    private final String title;

    protected LabelProvider(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @Nullable
    public abstract String getText(@NotNull T row);

    /** Whether clicking the cell selects the row. */
    protected boolean isCellSelectable() {
        return true;
    }

    /** Numeric columns are right-aligned. */
    public boolean isNumeric() {
        return false;
    }

    public int compare(@NotNull T first, @NotNull T second, boolean ascending) {
        final String a = getText(first);
        final String b = getText(second);
        return Comparators.applyOrder(a != null && b != null ? a.compareToIgnoreCase(b) : Comparators.compareNullable(a, b), ascending);
    }
}

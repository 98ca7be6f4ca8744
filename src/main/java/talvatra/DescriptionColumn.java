/*
 * Joins a subclass's suggestion with the text its describe method writes into a fresh
 * DescriptionBuilder. Any styles set on that builder are dropped; only its plain text is used.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A column showing a row's suggestion followed by its description in brackets.
 */
public abstract class DescriptionColumn<T> extends LabelProvider<T> {
    protected DescriptionColumn(@NotNull String title) {
        super(title);
    }

    protected abstract String getSuggestion(@NotNull T row);

    public abstract void describe(@NotNull T row, @NotNull DescriptionBuilder d);

    @Override
    public String getText(@NotNull T row) {
        final DescriptionBuilder d = new DescriptionBuilder();
        describe(row, d);
        final String description = d.toString().trim();
        // Example: suggestion "trunk" with description "modified" gives "trunk  (modified)"; a
        // description of only spaces trims to empty and shows the suggestion alone.
        return description.isEmpty() ? getSuggestion(row) : getSuggestion(row) + "  (" + description + ")";
    }
}

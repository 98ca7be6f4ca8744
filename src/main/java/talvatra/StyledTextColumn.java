package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A table column whose cell text is built by {@link #renderName}; rows sort on the plain name.
 */
public abstract class StyledTextColumn<T> extends LabelProvider<T> {
    protected StyledTextColumn(@NotNull String title) {
        super(title);
    }

    protected abstract void renderName(@NotNull T row, @NotNull DescriptionBuilder builder);

    protected abstract String getName(@NotNull T row);

    @Override
    public String getText(@NotNull T row) {
        final DescriptionBuilder builder = new DescriptionBuilder();
        renderName(row, builder);
        return builder.toString();
    }

    @Override
    public int compare(@NotNull T first, @NotNull T second, boolean ascending) {
        return Comparators.applyOrder(String.CASE_INSENSITIVE_ORDER.compare(getName(first), getName(second)), ascending);
    }
}

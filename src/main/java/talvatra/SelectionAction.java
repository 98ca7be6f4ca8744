package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the selected rows of a table: active while the selection is one it can take,
 * performed on the selection. It follows the selection's changes.
 */
public abstract class SelectionAction<T> extends ColumnFactoryBase {
    private final Object selection;

    protected SelectionAction(@NotNull Object selection) {
        this.selection = selection;
        if (selection instanceof TableSelection rows) {
            rows.addListener(this::update);
        } else if (selection instanceof RowSelection<?> rows) {
            rows.addListener(this::update);
        }
    }

    /** Whether the table selection can be acted on at all (rows may be acted on only with a table). */
    protected boolean isSelectable(@NotNull TableSelection selection) {
        return true;
    }

    /** Whether the selection can be acted on now; by default a table selection that isApplicable. */
    protected boolean isSelectableItem(@NotNull Object selection) {
        return selection instanceof RowSelection rowSelection ? isAvailable(rowSelection) : selection instanceof TableSelection rows && isApplicable(rows);
    }

    /** Acts on the selection; by default applyRevision on the table selection. */
    protected void removeSelected(@NotNull Object selection) {
        if (selection instanceof RowSelection rowSelection) {
            startDiff(rowSelection);
            return;
        }
        applyRevision((TableSelection) selection);
    }

    /** The check of the table-selection vocabulary (used by the SetTo* actions). */
    protected boolean isApplicable(@NotNull TableSelection selection) {
        return isSelectable(selection);
    }

    /** The action of the table-selection vocabulary; subclasses using it override it. */
    protected void applyRevision(@NotNull TableSelection selection) {
        throw new UnsupportedOperationException(getClass().getName());
    }

    /** The check of the row-selection vocabulary (PairDiffAction): by default a current row. */
    protected boolean isAvailable(@NotNull RowSelection<T> selection) {
        return !selection.isEmpty();
    }

    /** The action of the row-selection vocabulary; subclasses using it override it. */
    protected void startDiff(@NotNull RowSelection<T> selection) {
        throw new UnsupportedOperationException(getClass().getName());
    }

    /** Brings the state up to date once the subclass is set up. */
    protected void initialize() {
        updateState();
    }

    @Override
    protected void refresh() {
        setActive(isSelectableItem(selection));
    }

    @Override
    public void perform() {
        refresh();
        if (isActive()) {
            removeSelected(selection);
        }
    }
}

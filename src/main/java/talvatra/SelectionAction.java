package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the selected rows of a table: active while the selection is one it can take,
 * performed on the selection. It follows the selection's changes.
 */
public abstract class SelectionAction extends ColumnFactoryBase {
    private final Object selection;

    protected SelectionAction(@NotNull Object selection) {
        this.selection = selection;
        if (selection instanceof TableSelection rows) {
            rows.addListener(this::update);
        }
    }

    /** Whether the table selection can be acted on at all (rows may be acted on only with a table). */
    protected boolean isSelectable(@NotNull TableSelection selection) {
        return true;
    }

    protected abstract boolean isSelectableItem(@NotNull Object selection);

    protected abstract void removeSelected(@NotNull Object selection);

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

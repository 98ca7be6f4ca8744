package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The selected rows of a table, and listeners told when the selection changes.
 */
public final class TableSelection {
    private final TableView view;

    private TableSelection(@NotNull TableView view) {
        this.view = view;
    }

    @NotNull
    public static TableSelection create(@NotNull TableContent content) {
        return new TableSelection(content.getView());
    }

    public int size() {
        return view.getSelectedItems().size();
    }

    @NotNull
    public List<Object> getItems() {
        return view.getSelectedItems();
    }

    public void addListener(@NotNull Runnable listener) {
        view.addSelectionListener(listener);
    }

    @NotNull
    public java.util.Set getSelectedItems() {
        return new java.util.LinkedHashSet<>(getItems());
    }

    /** Selects the rows (those shown) and tells the listeners. */
    public void select(@NotNull java.util.Collection<?> items) {
        view.setSelection(items);
    }
}

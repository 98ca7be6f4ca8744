package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The rows of a {@link TableView}; an {@link EntryList} given as rows is shown again whenever it
 * changes.
 */
public final class TableContent {
    private final TableView view;
    private List<?> items = List.of();

    public TableContent(@NotNull TableView view) {
        this.view = view;
    }

    public void setItems(@NotNull List<?> items) {
        this.items = items;
        if (items instanceof EntryList<?> entries) {
            entries.addListener(view::refresh);
        }
        view.setItems(items);
    }

    @NotNull
    public List<?> getItems() {
        return items;
    }

    @NotNull
    public TableView getView() {
        return view;
    }
}

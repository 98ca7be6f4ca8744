package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The rows of a {@link TableView} kept in an {@link EntryList} (the table follows its changes) and
 * the table's selection.
 */
public final class TableModel {
    private final TableContent content;
    private final TableSelection selection;
    private EntryList items = new EntryList<>(List.of());

    public TableModel(@NotNull TableView view) {
        content = new TableContent(view);
        selection = TableSelection.create(content);
    }

    public void setItems(@NotNull EntryList items) {
        this.items = items;
        content.setItems(items);
    }

    @NotNull
    public EntryList getItems() {
        return items;
    }

    @NotNull
    public TableSelection getSelectionModel() {
        return selection;
    }
}

/*
 * Each getter builds a RowAction, a SelectionAction bound to the model's selection that is active
 * while enough rows are selected. Add asks the handler for a new row, appends it to the model's
 * EntryList and selects it. Edit needs exactly one selected row, lets the handler change it in
 * place, then fires a change so the table redraws and reselects it. Remove drops every selected
 * row from the list.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Add, Edit and Remove actions of an editable table whose rows a {@link TableItemHandler}
 * makes and edits; added and edited rows are selected afterwards.
 */
public final class TableEditActions {
    private final TableModel model;
    private final TableItemHandler handler;

    public TableEditActions(@NotNull TableModel model, @NotNull TableItemHandler handler) {
        this.model = model;
        this.handler = handler;
    }

    @NotNull
    public TableSelection getSelectionProvider() {
        return model.getSelectionModel();
    }

    @NotNull
    public ColumnFactoryBase getAddAction() {
        // Minimum 0 keeps Add active even with no row selected.
        return new RowAction(Labels.getAddLabel() + Labels.ELLIPSIS, 0) {
            @Override
            protected void applyRevision(@NotNull TableSelection selection) {
                handler.addDefinition(null, item -> {
                    model.getItems().add(item);
                    // select matches only rows the view currently shows, so a new row hidden by
                    // the filter stays unselected.
                    selection.select(List.of(item));
                });
            }
        };
    }

    @NotNull
    public ColumnFactoryBase getEditAction() {
        return new RowAction(Labels.getEditLabel() + Labels.ELLIPSIS, 1) {
            @Override
            protected boolean isApplicable(@NotNull TableSelection selection) {
                // Replaces the minimum check: exactly one row, so a multi-row selection disables
                // Edit.
                return selection.size() == 1;
            }

            @Override
            protected void applyRevision(@NotNull TableSelection selection) {
                final Object item = selection.getItems().getFirst();
                handler.editDefinition(item, () -> {
                    // Tells the EntryList's listeners, among them the view's refresh registered by
                    // TableContent, so the edited row's text is shown again.
                    model.getItems().fireChanged();
                    selection.select(List.of(item));
                });
            }
        };
    }

    @NotNull
    public ColumnFactoryBase getRemoveAction() {
        return new RowAction("Remove", 1) {
            @Override
            protected void applyRevision(@NotNull TableSelection selection) {
                model.getItems().removeAll(selection.getItems());
            }
        };
    }

    /** An action active while at least minimum rows are selected. */
    private class RowAction extends SelectionAction {
        private final int minimum;

        RowAction(String label, int minimum) {
            super(model.getSelectionModel());
            this.minimum = minimum;
            setLabel(label);
            // Runs after minimum is set, because isApplicable reads it to decide the initial
            // active state.
            updateState();
        }

        @Override
        protected boolean isApplicable(@NotNull TableSelection selection) {
            return selection.size() >= minimum;
        }
    }
}

/*
 * Builds a check-box table with Path, Status and From columns and fills it in load from the commit
 * state's change sets. In apply, it narrows those change sets to the checked operations. Each
 * table item carries a CommitItem as its data, which apply reads back, so load must run on the
 * control from createControl before apply. An initial selection set beforehand highlights the row
 * whose target path matches it.
 */
package talvatra;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commit step listing the planned operations (as CommitItems: kind icon, status, copy source)
 * with check boxes; only the checked ones go on.
 */
public final class SelectionStep extends CommitStateStep {
    private final CommitDialog dialog;
    private final Authentication authentication;
    private Table table;
    @Nullable
    private InitialSelection initialSelection;

    public SelectionStep(@NotNull CommitDialog dialog, @NotNull AppContext context, @NotNull Authentication authentication) {
        this.dialog = dialog;
        this.authentication = authentication;
    }

    @Override
    @NotNull
    public String getStepId() {
        return "selection";
    }

    @Override
    @NotNull
    public String getTitle() {
        return CommitTexts.getFilesTitle();
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        table = new Table(parent, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        for (String title : new String[] {"Path", "Status", "From"}) {
            final TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(title);
            column.setWidth(title.equals("Path") ? 320 : 100);
        }
        return table;
    }

    @Override
    public void setInitialSelection(@Nullable InitialSelection selection) {
        this.initialSelection = selection;
    }

    @Override
    public void load(@NotNull CommitState state) {
        // Clears the rows of an earlier load so that reloading does not duplicate items.
        table.removeAll();
        for (CommitChangeSet changeSet : state.getChangeSets()) {
            for (Operation operation : changeSet.getChanges()) {
                final ChangeKind kind = kindOf(operation);
                final CommitItem row = new CommitItem(operation, kind.getIcon(), kind, false, true);
                final TableItem item = new TableItem(table, SWT.NONE);
                item.setData(row);
                item.setChecked(row.isSelected());
                item.setImage(kind.getIcon() != null ? kind.getIcon().getImage() : null);
                // The status text is the lower-cased StatusKind name, so MODIFIED shows as
                // modified. It is empty for an operation that is not a ScheduledOperation.
                item.setText(new String[] {operation.getRef().getRepoPath().asString(),
                    operation instanceof ScheduledOperation scheduled ? scheduled.getStatus().name().toLowerCase() : "",
                    row.getLabel() != null ? row.getLabel() : ""});
                // Each matching row replaces the table selection, so with several matches the last
                // one stays selected.
                if (initialSelection != null && operation.getRef().getTarget().getPath().equals(initialSelection.path())) {
                    table.setSelection(item);
                }
            }
        }
    }

    @Override
    public void apply(@NotNull CommitState state, @NotNull Runnable done) {
        final Set<Operation> checked = new LinkedHashSet<>();
        for (TableItem item : table.getItems()) {
            final CommitItem row = (CommitItem) item.getData();
            // Writes each box's state back into its CommitItem before the checked operations are
            // collected.
            row.setSelected(item.getChecked());
            if (row.isSelected()) {
                checked.add(row.getChange());
            }
        }
        // With nothing checked, a message is shown and done is not run, leaving the state
        // unchanged.
        if (checked.isEmpty()) {
            ConfirmationDialogs.showMessage(null, CommitTexts.getTitle(), CommitTexts.getNothingToCommitMessage(), null, false, dialog.getShell());
            return;
        }
        final Set<CommitChangeSet> result = new LinkedHashSet<>();
        for (CommitChangeSet changeSet : state.getChangeSets()) {
            // Keeps each change set's order but only its checked operations. A set left empty is
            // dropped, and a kept one takes the original root and message.
            final ChangeList changes = new ChangeList(changeSet.getChanges().stream().filter(checked::contains).toList());
            if (!changes.isEmpty()) {
                final CommitChangeSet selected = new CommitChangeSet(changeSet.getRoot(), changes);
                selected.setMessage(changeSet.getMessage());
                result.add(selected);
            }
        }
        state.setChangeSets(result);
        done.run();
    }

    /** The commit kind shown for an operation: from its status, a copy or move when it has a source. */
    @NotNull
    static ChangeKind kindOf(@NotNull Operation operation) {
        // Operations that are not ScheduledOperations count as UNVERSIONED and so map to
        // UNCOMMITTABLE.
        final StatusKind status = operation instanceof ScheduledOperation scheduled ? scheduled.getStatus() : StatusKind.UNVERSIONED;
        return switch (status) {
            // An added item with a source is a COPY if the source still exists and a MOVE
            // otherwise. For example, an ADDED item whose source no longer exists shows as MOVE.
            case ADDED -> operation.getRef().hasNoSource() ? ChangeKind.ADD : operation.getRef().getSource().exists() ? ChangeKind.COPY : ChangeKind.MOVE;
            case REMOVED -> ChangeKind.REMOVE;
            case REPLACED -> ChangeKind.REPLACE;
            case MODIFIED -> ChangeKind.MODIFY;
            default -> ChangeKind.UNCOMMITTABLE;
        };
    }
}

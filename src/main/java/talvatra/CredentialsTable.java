/*
 * Builds the Subversion credentials tab: a sortable, filterable table of credential entries with
 * delete and show-password actions in both a context menu and a button row. The constructor wraps
 * the store's entries in an EntryList and finds realms that occur more than once, and that set is
 * later handed to the repository column. createControl builds the table, columns, actions and
 * layout in one pass. Entries are edited through the shared list, and dispose hands that list back
 * to the store.
 */
package talvatra;

import java.text.DateFormat;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class CredentialsTable {
    final EntryList entries;
    TableView table;
    private final AuthenticationStore store;
    private final Authentication window;
    private final PasswordStore passwordStore;
    private final DateFormat dateFormat;
    /**
     * Realms shared by two or more entries. It is filled once in the constructor and is not
     * recomputed here when entries are removed.
     */
    private final Set duplicateNames;

    public CredentialsTable(@NotNull final AuthenticationStore store, @NotNull final PasswordStore passwordStore, @NotNull final DateFormat dateFormat, @NotNull final Authentication window) {
        this.duplicateNames = new HashSet();
        this.store = store;
        this.passwordStore = passwordStore;
        this.dateFormat = dateFormat;
        this.window = window;
        // Table actions such as delete work on this list, and dispose passes the same list back to
        // the store with setEntries.
        this.entries = new EntryList(store.getEntries());
        HashSet seenNames = new HashSet();

        for (CredentialEntry entry : (Iterable<CredentialEntry>) this.entries) {
            String realm = entry.getRealm();
            // Set.add returns false when a realm has been seen before, so realms A, B, A leave
            // duplicateNames holding only A, and a realm seen three times is still stored once.
            if (!seenNames.add(realm)) {
                this.duplicateNames.add(realm);
            }
        }

    }

    public void createControl(@NotNull final Composite parent) {
        Composite composite = WidgetFactory.createOutlinedComposite(parent);
        // Must be assigned before createButton runs below, because createButton registers each
        // action on this table.
        this.table = new TableView(true, composite);
        this.table.addColumn(new RepositoryNameColumn(this.duplicateNames));
        this.table.addColumn(new UserNameColumn());
        this.table.addColumn(new RealmColumn());
        this.table.addColumn(new LastUsedAtColumn(this.dateFormat), false);
        this.table.setPreferredSize(new Point(400, 240));
        // Sorts first by the column whose header is the realm label, which is
        // RepositoryNameColumn.
        this.table.setSortColumns(new SortColumn[]{new SortColumn(CredentialsLabels.getRealmLabel(), false)});
        // Rows are filtered by realm name, and the false argument is passed as the filter's
        // caseSensitive flag.
        this.table.setFilter(new WildcardNameFilter(this, false));
        TableContent content = new TableContent(this.table);
        content.setItems(this.entries);
        TableSelection selection = TableSelection.create(content);
        // The same delete and show-password action objects are added to the context menu and
        // turned into the buttons below.
        ColumnFactoryBase deleteAction = this.createDeleteAction(selection);
        ShowPasswordAction showPasswordAction = new ShowPasswordAction(this, this.passwordStore, selection, this.window);
        this.table.setMenuContributor(menu -> {
            menu.add(deleteAction);
            menu.add(showPasswordAction);
        });
        ButtonBar buttonGroup = ButtonBar.create();
        Button deleteButton = this.createButton(deleteAction, buttonGroup, composite);
        Button showPasswordButton = this.createButton(showPasswordAction, buttonGroup, composite);
        buttonGroup.complete();
        FormLayout layout = FormLayout.create(composite);
        layout.addGapColumn();
        layout.addFillColumn();
        layout.addGapColumn();
        layout.addPreferredColumn();
        layout.addGapColumn();
        // The table sits in a growing row at column 0. The five columns declared above are gap,
        // fill, gap, preferred and gap.
        layout.addSpanned(this.table.getControl(), layout.addGrowingRow(), 0, 1, 5);
        layout.addGapRow();
        layout.add(deleteButton, layout.addRow(), 0);
        // lastRow reuses the row added for the delete button, so both buttons share one row:
        // delete in column 0 and show password in column 4, the outermost columns.
        layout.add(showPasswordButton, layout.lastRow(), 4);
    }

    void dispose() {
        // SubversionAuthenticationPage.save calls this to write the edited entries back.
        this.store.setEntries(this.entries);
    }

    private ColumnFactoryBase createDeleteAction(final TableSelection selection) {
        SelectionAction action = new DeleteCredentialsAction(this, selection);
        action.setLabel(CredentialsLabels.getDeleteLabel());
        action.setShortcut(Shortcut.of(0, SWT.DEL));
        action.updateState();
        return action;
    }

    /**
     * Registers the action on the table and then wraps it in a button in the shared group, so
     * this.table must already exist when this is called.
     */
    private Button createButton(final ColumnFactoryBase action, final ButtonBar buttonGroup, final Composite parent) {
        this.table.registerAction(action);
        Button button = ButtonFactory.createButton(action, parent);
        buttonGroup.add(button);
        return button;
    }
}

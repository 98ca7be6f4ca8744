/*
 * Shows the permanently accepted certificates in a three-column table over an EntryList built from
 * the store's entries. One remove action is wired to the Delete key, the context menu and a
 * button. The list and table are package-visible for RemoveEntriesAction, which receives this
 * section. getEntries returns that same list object.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * SSL tab: the server certificates accepted permanently (realm, host names, fingerprint); the
 * selected ones can be removed, so that the server's certificate is asked about again.
 */
final class SslSection {
    final EntryList<SslEntry> entries;
    TableView table;

    SslSection(@NotNull AuthenticationStore store, @NotNull PasswordStore passwords, @NotNull Authentication parent) {
        entries = new EntryList<>(store.getSslEntries());
    }

    void createControl(@NotNull Composite parent) {
        final Composite composite = WidgetFactory.createOutlinedComposite(parent);
        table = new TableView(true, composite);
        table.addColumn(new LabelProvider<SslEntry>(CredentialsLabels.getRealmLabel()) {
            @Override
            public String getText(@NotNull SslEntry row) {
                return row.realm();
            }
        });
        table.addColumn(new LabelProvider<SslEntry>("Host Names") {
            @Override
            public String getText(@NotNull SslEntry row) {
                return row.hostNames();
            }
        });
        table.addColumn(new LabelProvider<SslEntry>("Fingerprint") {
            @Override
            public String getText(@NotNull SslEntry row) {
                return row.fingerprint();
            }
        });
        table.setPreferredSize(new Point(400, 240));
        final TableContent content = new TableContent(table);
        content.setItems(entries);
        // The action follows the table's selection through a TableSelection over the content.
        final RemoveEntriesAction remove = new RemoveEntriesAction(this, TableSelection.create(content));
        remove.setLabel(CredentialsLabels.getDeleteLabel());
        // Modifier 0 means Delete with no modifier held. Shortcut.matches compares the modifier
        // bits exactly, so Shift+Delete does not trigger it.
        remove.setShortcut(Shortcut.of(0, SWT.DEL));
        // Sets the initial state before the button and menu entry are made from the action.
        remove.updateState();
        table.registerAction(remove);
        table.setMenuContributor(menu -> menu.add(remove));
        final Button removeButton = ButtonFactory.createButton(remove, composite);
        // One filling column: the table sits in the growing row, then a gap row, then the button
        // on its own row.
        final FormLayout layout = FormLayout.create(composite);
        layout.addFillColumn();
        layout.addSpanned(table.getControl(), layout.addGrowingRow(), 0, 1, 1);
        layout.addGapRow();
        layout.add(removeButton, layout.addRow(), 0);
    }

    @NotNull
    java.util.List<SslEntry> getEntries() {
        return entries;
    }
}

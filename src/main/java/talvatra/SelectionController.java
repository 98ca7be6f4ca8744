/*
 * Offers the candidate pairs of a file-pair table's current row in a pop-up menu of radio items,
 * each labelled with its source path and similarity text. Picking one stores it on the row and
 * redraws the table. The action follows the row selection through its listener. It is active only
 * when the current row has more than one candidate.
 */
package talvatra;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * "Choose Source": lets the user pick which of the current row's candidate sources is moved to
 * its target; active for rows with more than one candidate.
 */
final class SelectionController extends ColumnFactoryBase {
    private final RowTable<FilePairRow> table;
    private final RowSelection<FilePairRow> selection;

    SelectionController(@NotNull RowTable<FilePairRow> table, @NotNull ClientContext context, @NotNull RowSelection<FilePairRow> selection) {
        this.table = table;
        this.selection = selection;
        setLabel("Choose Source\u2026");
        selection.addListener(this::update);
        refresh();
    }

    @Override
    protected void refresh() {
        final FilePairRow row = selection.getCurrent();
        setActive(row != null && row.getPair().getCandidates().size() > 1);
    }

    @Override
    public void perform() {
        final FilePairRow row = selection.getCurrent();
        if (row == null) {
            return;
        }
        final Menu menu = new Menu(table.getControl().getShell(), SWT.POP_UP);
        final List<MovePair> candidates = row.getPair().getCandidates();
        for (MovePair candidate : candidates) {
            final MenuItem item = new MenuItem(menu, SWT.RADIO);
            item.setText(candidate.getSource().getDisplayPath() + "\t" + new SimilarityColumn().getText(candidate));
            // Compared by identity with the row's chosen pair, so only that exact object starts
            // checked.
            item.setSelection(candidate == row.getSelected());
            item.addListener(SWT.Selection, e -> choose(row, candidate));
        }
        menu.setVisible(true);
    }

    /** Makes candidate the row's chosen pair. */
    void choose(@NotNull FilePairRow row, @NotNull MovePair candidate) {
        row.setSelected(candidate);
        // The table is refreshed so that the row is redrawn with the newly chosen pair.
        table.refresh();
    }
}

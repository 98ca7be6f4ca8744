/*
 * Builds and manages the move table, with one row per SourceGroup, each carrying a checkbox and a
 * chosen candidate. createControl assigns the table, so it must run before setPairs, the selection
 * methods or addListener. setPairs unchecks rows that would reuse a removed file. collectSelected
 * refuses to return a result if checked rows still share a source. Selection changes and
 * double-clicks report the chosen move to registered listeners. Double-click and the diff button
 * also open a comparison of the selected pair.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("rawtypes")
public final class SmartMoveComposer {
	/**
	 * Preferred table width in pixels; the preferred height is fixed at 200.
	 */
	private final int width;
	private final ClientContext messages;
	private final Session session;
	private final ResultSink resultSink;
	private final EnvironmentFactory envFactory;
	private final GlobalSettings settings;
	private final FileCache cache;
	private final Executor executor;

	/**
	 * Null until createControl runs.
	 */
	private RowTable<FilePairRow> table;

	public SmartMoveComposer(final int width, final Session session, final ResultSink resultSink,
			final EnvironmentFactory envFactory, final GlobalSettings settings, final FileCache cache,
			final Executor executor, @NotNull final ClientContext messages) {
		this.session = session;
		this.resultSink = resultSink;
		this.envFactory = envFactory;
		this.settings = settings;
		this.cache = cache;
		this.messages = messages;
		this.width = width;
		this.executor = executor;
	}

	/**
	 * Gathers the chosen move of every checked row. If two checked rows choose the same removed
	 * file, for example both pick old/a.txt, it throws ConflictException naming that source.
	 */
	public Set<MovePair> collectSelected() throws ConflictException {
		final Set<MovePair> result = new HashSet<>();
		final Set<SvnTarget> seen = new HashSet<>();
		for (final FilePairRow pair : table.getRows()) {
			if (pair.isChecked()) {
				final MovePair selected = pair.getSelected();
				final SvnTarget source = selected.getSource();
				if (!seen.add(source)) {
					throw new ConflictException(table.getTitle(), null,
							"Source '" + source.getDisplayPath() + "' is assigned multiple times.",
							"A source file must be assigned to not more than one target file.");
				}

				result.add(selected);
			}
		}
		return result;
	}

	/**
	 * Creates rows in the set's iteration order, then settles shared sources using each row's
	 * initially chosen candidate. For each source, only the highest-similarity row stays checked.
	 */
	public void setPairs(final Set<SourceGroup> groups) {
		final List<FilePairRow> rows = new ArrayList<>();
		for (final SourceGroup group : groups) {
			final FilePairRow pairRow = new FilePairRow(group);
			rows.add(pairRow);
		}

		// Avoid using same source in multiple rows.
		final Map<SvnTarget, FilePairRow> seen = new HashMap<>();
		for (final FilePairRow row : rows) {
			final MovePair selection = row.getSelected();
			final SvnTarget source = selection.getSource();
			final FilePairRow collision = seen.get(source);
			if (collision == null) {
				seen.put(source, row);
				continue;
			}

			final double primarySimilarity = selection.getSimilarity();
			final double collisionSimilarity = collision.getSelected().getSimilarity();
			// Example: row A with similarity 0.8 is seen first, then row B with 0.9 and the same
			// source. A is unchecked and B becomes the row later ones are compared against.
			if (collisionSimilarity < primarySimilarity) {
				collision.setChecked(false);
				seen.put(source, row);
			} else if (collisionSimilarity > primarySimilarity) {
				row.setChecked(false);
			} else {
				// On a tie, both rows are unchecked. The earlier row stays in the map, so a third
				// row with the same source is compared against it.
				row.setChecked(false);
				collision.setChecked(false);
			}
		}

		// Replaces every row currently in the table.
		table.setRows(rows);
	}

	/**
	 * Returns the chosen move of every row, checked or not, in table order.
	 */
	public List<MovePair> getSelections() {
		final List<MovePair> result = new ArrayList<>();
		for (final FilePairRow row : table.getRows()) {
			final MovePair selection = row.getSelected();
			result.add(selection);
		}
		return result;
	}

	public @Nullable MovePair getSelected() {
		final FilePairRow pairRow = table.getSelectedRow();
		return pairRow != null ? pairRow.getSelected() : null;
	}

	/**
	 * Matches by identity, so the argument must be the very MovePair instance a row holds. If no
	 * row matches, the selection is cleared.
	 */
	public void select(final MovePair selection) {
		for (final FilePairRow row : table.getRows()) {
			if (row.getSelected() == selection) {
				table.select(row);
				return;
			}
		}
		table.setSelection(Collections.emptySet());
	}

	public Control getControl() {
		return table.getControl();
	}

	@SuppressWarnings("unchecked")
	public @NotNull Control createControl(@Nullable final ColumnFactoryBase optionsFactory, final Composite parent) {
		final Composite composite = WidgetFactory.createOutlinedComposite(parent);

		final CheckedColumn checkedColumn = new CheckedColumn();

		this.table = new RowTable<>(true, composite);
		this.table.addColumn(checkedColumn);
        this.table.addColumn(new SuggestionColumn());
        this.table.addColumn(new ColumnAdapter<>(new SimilarityColumn()));
		this.table.addColumn(new StatusColumn());
		this.table.addColumn(new ColumnAdapter<>(new SourceNameColumn()));
        this.table.addColumn(new LineageColumn());
        this.table.addColumn(new MatchColumn());
		this.table.addColumn(new ColumnAdapter<>(new SourcePathColumn()));
		this.table.setPreferredSize(new Point(width, 200));
        this.table.setSortColumns(new SortColumn[]{new SortColumn(SimilarityColumn.title, true)});
        this.table.setFilter(new TargetNameColumn(this, false));

		final RowSelection<FilePairRow> selection = RowSelection.forTable(this.table);

		final PairDiffAction differ = new PairDiffAction(
				selection, session, resultSink, envFactory, messages, settings, cache, executor);
		final SelectionController selectionController = new SelectionController(this.table, messages, selection);
		// Double-clicking a row runs the same diff action as the button.
		this.table.setDoubleClickAction(differ);

		// Changes in the check column reach the table through a RowListener wrapping this adapter.
		final FlagTableListener flagListener = checkedColumn.createAdapter(this.table);
		this.table.addListener(new RowListener(this.table, flagListener));

		final FormLayout layout = FormLayout.create(composite);
		layout.addFillColumn();
		layout.addPreferredColumn();
		layout.beginRows();
		layout.addRow();
		layout.addGapRow();
		layout.addRow();
		layout.addFillRow();
		layout.addGapRow();
		layout.addRow();
		layout.add(this.table.getControl(), 0, 0, 4, 1);
		layout.add(WidgetFactory.createTextLabel(Messages.targetLabel(), composite), 5, 0);
		layout.add(ButtonFactory.createButton(differ, composite), 0, 2);
		layout.add(ButtonFactory.createButton(selectionController, composite), 2, 2);
		if (optionsFactory != null) {
			layout.add(ButtonFactory.createButton(optionsFactory, composite), 5, 2);
		}

		return composite;
	}

	/**
	 * The listener is notified with the selected row's chosen move, or null, on every selection
	 * change and on double-click.
	 */
	public void addListener(final FilePairSelectListener rowListener) {
		this.table.addSelectionListener(() -> {
			final FilePairRow pairRow = SmartMoveComposer.this.table.getSelectedRow();
			rowListener.filePairSelect(pairRow != null ? pairRow.getSelected() : null);
		});
		this.table.onDoubleClick(() -> {
			final FilePairRow pairRow = SmartMoveComposer.this.table.getSelectedRow();
			rowListener.filePairSelect(pairRow != null ? pairRow.getSelected() : null);
		});
	}
}

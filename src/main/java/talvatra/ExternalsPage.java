/*
 * Builds the table of externals definitions with New, Edit, Remove and Set To buttons, and acts as
 * the item handler that opens add and edit dialogs for it. createControl must run before getItems,
 * getDefinitions or setDefinitions, because it creates the model they read. The same repository
 * access, resolver and parent window go into every dialog and revision action, so they all turn
 * paths into URLs the same way. Rows are sorted by the path column.
 */
package talvatra;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ExternalsPage implements TableItemHandler<ExternalDefinition> {
	private final ApplicationContext context;
	private final RepositoryAccess repositoryInfo;
	private final Authentication parent;
	private final ExternalsResolver resolver;
	/**
	 * Null until createControl runs.
	 */
	private TableModel model;

	public ExternalsPage(ApplicationContext context, RepositoryAccess repositoryInfo, ExternalsResolver resolver, Authentication parent) {
		this.context = context;
		this.repositoryInfo = repositoryInfo;
		this.parent = parent;
		this.resolver = resolver;
	}

	@Override
	public EntryList getItems() {
		return this.model.getItems();
	}

	@Override
	public void addDefinition(ExternalDefinition item, Consumer consumer) {
		// Each call builds a fresh dialog and passes it the current table entries and the callback
		// given to openAdd.
		new ExternalDefinitionDialog("Add external definition", Labels.getAddLabel(), this.context, this.repositoryInfo, this.resolver, this.parent).openAdd(this.getItems(), consumer);
	}

	@Override
	public void editDefinition(ExternalDefinition item, Runnable runnable) {
		new ExternalDefinitionDialog("Edit external definition", Labels.getEditLabel(), this.context, this.repositoryInfo, this.resolver, this.parent).openEdit(item, this.getItems(), runnable);
	}

	public Collection getDefinitions() {
		// A read-only view over the model's live list, so later changes to the table show through
		// it.
		return Collections.unmodifiableList(this.model.getItems());
	}

	/**
	 * Clears and refills the model's own entry list instead of handing it a new one.
	 */
	public void setDefinitions(List defs) {
		this.model.getItems().clear();
		this.model.getItems().addAll(defs);
	}

	public Control createControl(ButtonBar buttonBar, Composite parent) {
		Composite composite = WidgetFactory.createOutlinedComposite(parent);
		TableView table = new TableView(true, composite);
		table.addColumn(new ExternalsPathColumn());
		table.addColumn(new ExternalsUrlColumn());
		table.addColumn(new ExternalsRevisionColumn());
		// The table asks for 400 by 120 pixels.
		table.setPreferredSize(new Point(400, 120));
		table.setSortColumns(new SortColumn[]{new SortColumn(ExternalsPathColumn.KEY, false)});
		this.model = new TableModel(table);
		// The table starts empty and setDefinitions fills it later.
		this.model.setItems(new EntryList<>(List.of()));
		TableEditActions editActions = new TableEditActions(this.model, this);
		ColumnFactoryBase editAction = editActions.getEditAction();
		// A double-click runs the same action as the Edit button.
		table.setDoubleClickAction(editAction);
		Button newButton = ButtonFactory.createButton(editActions.getAddAction(), composite);
		Button editButton = ButtonFactory.createButton(editAction, composite);
		Button removeButton = ButtonFactory.createButton(editActions.getRemoveAction(), composite);
		Button setToButton = this.createSetToButton(editActions, composite);
		buttonBar.add(newButton);
		buttonBar.add(editButton);
		buttonBar.add(removeButton);
		buttonBar.add(setToButton);
		// complete is called only after all four buttons have been added.
		buttonBar.complete();
		LayoutRow tablePanel = LayoutRow.create(composite);
		tablePanel.addFill(table.getControl());
		tablePanel.addGap();
		// The buttons stack in a column to the right of the table, with a gap after New and spaces
		// before Remove and before Set To.
		tablePanel.add(LayoutColumn.createNested(composite).add(newButton).addGap().add(editButton).addSpace().add(removeButton).addSpace().add(setToButton).end());
		return composite;
	}

	@NotNull
	private Button createSetToButton(TableEditActions editActions, Composite parent) {
		// Both revision actions share the edit actions' selection provider, so they act on the
		// rows selected in this table.
		SetToLatestRevisionAction setToLatestRevisionAction = new SetToLatestRevisionAction(this.repositoryInfo, this.resolver, this.model, editActions.getSelectionProvider(), this.parent);
		SetToHeadRevisionAction setToHeadRevisionAction = new SetToHeadRevisionAction(this.model, editActions.getSelectionProvider());
		MenuButton setToMenuButton = new MenuButton("Set To");
		setToMenuButton.setMenuItems(itemContainer -> {
			itemContainer.add(setToLatestRevisionAction);
			itemContainer.add(setToHeadRevisionAction);
		});
		return setToMenuButton.createButton(parent);
	}
}

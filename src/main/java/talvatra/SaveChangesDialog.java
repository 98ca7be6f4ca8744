/*
 * Dialog that asks which changed files to save. Subclasses register SaveFileOption entries through
 * addField before the contents are built; createContents then lays out one control per entry, in
 * the order they were added. The Save button is active only while at least one entry is selected,
 * and this is rechecked when the shell is configured and whenever an editor change arrives.
 * Pressing Save first calls the subclass's beforeSave.
 */
package talvatra;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public abstract class SaveChangesDialog extends Dialog
    implements EditorChangeListener {

  private final boolean allowDiscard;
  /**
   * Entries in the order added; read by both createContents and updateSaveState.
   */
  private final List fields = new LinkedList();
  private final ColumnFactoryBase saveAction;

  protected SaveChangesDialog(@NotNull String body,
                              boolean allowDiscard,
                              @NotNull Authentication parent) {
    super(SWT.DIALOG_TRIM, body,
        "Save file changes", "Decide which file content to save.",
        ColorsInit.getInstance()
            .getHeaderImage(),
        parent);
    this.allowDiscard = allowDiscard;

    setTitle("Save Changes");

    saveAction = new SaveButton(this, "Save", 2);
  }

  @Override
  public final void editorChanged(@NotNull EditorModel source) {
    // Every editor change, whatever its source, rechecks whether Save may be pressed.
    updateSaveState();
  }

  @NotNull
  @Override
  protected final Control createContents(@NotNull Composite cp) {
    Composite area = WidgetFactory.createOutlinedComposite(cp);
    FormLayout layout = FormLayout.create(area);
    layout.init();

    boolean hasPrevious = false;
    for (Iterator i = fields.iterator(); i.hasNext(); ) {
      SaveFileOption field = (SaveFileOption) i.next();
      FileChoiceControl comp = field.createControl(this, area);
      comp.setActionGroup(actionGroup);

      // Gap rows go only between entries, so none comes before the first control.
      if (hasPrevious) {
        layout.addGapRow();
      }
      layout.add(comp, layout.addRow(), 0);
      hasPrevious = true;
    }

    return area;
  }

  @Override
  protected void configureShell(@NotNull Shell shell) {
    super.configureShell(shell);
    // Sets the Save state before the dialog first shows, without waiting for an editor change.
    updateSaveState();
  }

  @Override
  protected final void createButtons(@NotNull ButtonBar buttons) {
    Button saveButton = buttons.addButton(saveAction, ButtonRole.AFFIRMATION);
    Button discardButton = allowDiscard ? buttons.addButton(new DialogAction(this, "Discard Changes", 3), ButtonRole.AFFIRMATION_DANGEROUS) : null;
    buttons.addButton(new DialogAction(this, CommonLabels.getCancelLabel(), CANCEL), ButtonRole.CANCEL);
    // Save and Discard join the action group only when Discard is offered; without it, neither
    // button is added.
    if (discardButton != null) {
      actionGroup.add(saveButton);
      actionGroup.add(discardButton);
    }
    // Save is the default button even while it is inactive.
    setDefaultButton(saveButton);
  }

  protected final SaveFileOption addField(String filePath,
                                  boolean deleted,
                                  boolean exists,
                                  String edited) {
    SaveFileOption field = new SaveFileOption(filePath, deleted, exists, edited);
    fields.add(field);
    return field;
  }

  /**
   * Stops at the first selected entry; with no entries, Save stays inactive.
   */
  private void updateSaveState() {
    boolean saveEnabled = false;
    for (Iterator i = fields.iterator(); i.hasNext(); ) {
      SaveFileOption field = (SaveFileOption) i.next();
      if (field.isSelected()) {
        saveEnabled = true;
        break;
      }
    }

    saveAction.setActive(saveEnabled);
  }

  private static String buildDescription(String action,
                                         String fileType) {
    StringBuilder description = new StringBuilder();
    description.append(action).append(" file");
    if (!Strings.isEmpty(fileType)) {
      description.append(" (").append(fileType).append(")");
    }
    return description.toString();
  }

  /**
   * Called by the Save button before its standard press handling.
   */
  protected abstract void beforeSave();
}

/*
 * Lets the user pick a target node from a tree of the working copy root. A path field mirrors the
 * current selection, and a message line shows the first validation error. Subclasses supply the
 * extra controls, the node actually used, the validation rule and the operation to run. The target
 * file is captured from the tree selection just before the dialog opens. While OK is being
 * processed, the inProgress flag stops the selection listener from showing validation errors.
 */
package talvatra;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractMergeDialog extends Dialog {

  private final TreeView treeView;
  private final WorkingCopySelection workingCopy;
  private final WorkingCopy context;
  private final List sourceItems;
  private SvnTarget targetFile;

  private TextField pathField;
  private boolean inProgress;

  protected abstract void buildExtraControls(Composite parent, FormLayout top);

  protected abstract SvnNode getSelectedNode();

  protected abstract String validate(SvnNode node, List sourceItems);

  protected abstract WorkingCopyOperation createOperation();

  /**
   * The target path is shown in the inherited path input but made read-only. The tree is created
   * here, but its widget is built later in createDialogArea.
   */
  protected AbstractMergeDialog(@NotNull WorkingCopySelection workingCopy, @NotNull List sourceItems, @NotNull WorkingCopy context, @NotNull String title, String dialogId, String target, String targetExtra, String link, Badge badge, @NotNull Authentication authentication) {
    super(SWT.DIALOG_TRIM | SWT.RESIZE, title, targetExtra, link, badge, authentication);

    this.workingCopy = workingCopy;
    this.sourceItems = sourceItems;
    this.context = context;

    setDialogId(dialogId);
    getPathInput().setText(target);
    getPathInput().setEditable(false);
    this.treeView = new TreeView(context.getRoot());
  }

  @Override
  protected @NotNull Control createDialogArea(@NotNull Composite parent) {
    Composite composite = Composites.create(parent);

    // The selection listener reads pathField when it fires, so it must not fire before the text
    // field below has been created.
    Control treeControl = treeView.createControl(composite, new Point(300, 200));
    treeView.getView().addSelectionListener(new Runnable() {
      public void run() {
        SvnNode selectedNode = treeView.getSelectedNode();
        // An empty selection clears the path field instead of leaving the previous path. The
        // message is then recomputed, so it asks for a target directory.
        String nodePath = selectedNode != null ? selectedNode.getTarget().getPathString() : "";
        pathField.setText(nodePath);
        updateMessage();
      }
    });

    pathField = TextField.create(Styles.defaultStyle(), composite);

    // Every layout default is cleared, so spacing and placement come only from the two attach
    // calls and from what subclasses add.
    FormLayout form = FormLayout.create(composite);
    form.clearSpacing();
    form.clearMargins();
    form.clearSizes();
    form.clearAlignment();
    form.clearOffsets();
    form.clearPadding();

    form.attachArea(treeControl, 0, 0, 1, 3);
    form.attach(pathField, 2, 0);

    // Subclasses receive the same composite and form, so their controls join this layout rather
    // than starting a new one.
    buildExtraControls(composite, form);
    return composite;
  }

  @Override
  protected void performOk(@NotNull Shell shell) {
    // inProgress makes computeError return null, so no validation message flickers while the tree
    // reloads and the result is resolved.
    super.performOk(shell);

    inProgress = true;
    try {
      // The node chosen by the subclass must be non-null and must belong to the same selection
      // object this dialog was given, or the assertion fails before any work is done.
      SvnNode selectedNode = Assertions.notNull(getSelectedNode());
      Assertions.check(selectedNode.getSelection() == workingCopy);

      this.treeView.load(workingCopy.getWorkingDirectory(), new RootResolver(context.getRoot()));
      Result mergeResult = Dialogs.resolve(this.treeView.getView(), selectedNode);
      this.treeView.getView().finish(mergeResult);
    } finally {
      inProgress = false;
    }

    // Validation runs once more on the final state, and the status is marked as OK only when no
    // error remains.
    setStatus(null, computeError() == null);
  }

  @Override
  protected void beforeOpen() {
    // A node must already be selected in the tree when the dialog opens; its target is cached for
    // getTargetFile.
    targetFile = Assertions.notNull(treeView.getSelectedNode()).getTarget();
    super.beforeOpen();
  }

  protected void updateMessage() {
    showMessage(computeError());
  }

  protected SvnTarget getTargetFile() {
    return targetFile;
  }

  /**
   * Returns null while OK is being processed, a fixed prompt when nothing is selected, and
   * otherwise whatever message the subclass's validate gives for the node and the source items.
   */
  private @Nullable String computeError() {
    if (inProgress) {
      return null;
    }

    SvnNode selectedNode = treeView.getSelectedNode();
    if (selectedNode == null) {
      return "Please select a target directory.";
    }
    return validate(selectedNode, sourceItems);
  }
}

/*
 * When run, it writes the editor's current text as svn:mergeinfo on the single target, in the
 * property editor's working copy, labelled "Set Property".
 */
package talvatra;

import java.util.Collections;

class SetMergeInfoTask extends TaskBase {
  final MergeInfoEditor mergeInfoText;
  final SvnTarget target;
  final MergeInfoPropertyEditor editor;

  SetMergeInfoTask(final MergeInfoPropertyEditor editor, final MergeInfoEditor mergeInfoText, final SvnTarget target) {
    super();
    this.editor = editor;
    this.mergeInfoText = mergeInfoText;
    this.target = target;
  }

  @Override
  protected void execute() {
    // The text is read when the task runs, not when it is created, so edits made up to that point
    // are included.
    final String propertyValue = this.mergeInfoText.getText();
    final SetPropertyOp operation = new SetPropertyOp(
        Collections.singleton(this.target),
        "svn:mergeinfo",
        propertyValue,
        false
    );

    CommandRunner.run(editor.context, operation, Messages.get("Set Property"));
  }
}

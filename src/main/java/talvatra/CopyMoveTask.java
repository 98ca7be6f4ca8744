/*
 * Runs the operation its dialog creates on the working copy, labelled with the owning operation's
 * "Move" or "Copy" description.
 */
package talvatra;

class CopyMoveTask extends TaskBase {
  final WorkingCopy context;
  final AbstractMergeDialog dialog;
  final CopyMoveOperation owner;

  CopyMoveTask(CopyMoveOperation owner, WorkingCopy context, AbstractMergeDialog dialog) {
    super();
    this.owner = owner;
    this.context = context;
    this.dialog = dialog;
  }

  @Override
  protected void execute() {
    CommandRunner.run(this.context, this.dialog.createOperation(), this.owner.getDescription());
  }
}

/*
 * A wizard callback that, when the wizard finishes, has it finish against the action's project
 * manager.
 */
package talvatra;

class ImportRunnable extends WizardCallback {
	final ImportWizard dialog;
	final ImportAction action;

	ImportRunnable(ImportAction action, ImportWizard dialog) {
		this.action = action;
		this.dialog = dialog;
		super();
	}

	@Override
	protected void onFinished() {
		this.dialog.finish(this.action.project);
	}
}

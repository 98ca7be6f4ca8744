/*
 * The first import wizard page, where the user picks a local directory. Confirming validates the
 * choice and stores it in the wizard before the wizard's action runs. The page checks its
 * chooser's editor itself, and onActivate can fill in a default directory on platforms that prefer
 * one. createControl must run before checkEditor, onActivate or onConfirm, since all of them read
 * directoryField.
 */
package talvatra;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LocalDirectoryPage extends WizardPage implements EditorChecker {
	private final Authentication parent;
	private DirectoryChooser directoryField;

	public LocalDirectoryPage(@NotNull Authentication parent, @NotNull ImportWizard dialog) {
		super(ImportTexts.getLocalDirectoryLabel(), dialog);
		this.parent = parent;
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws EditorCheckException {
		if (editor == this.directoryField.getEditor()) {
			// The path goes to isValidDirectory with true as its second argument, and a rejected
			// path fails with no message for the field.
			if (!LocalPaths.isValidDirectory(this.directoryField.getPath(), true)) {
				throw new EditorCheckException();
			}
		}
	}

	@Override
	public String getDescription() {
		return ImportTexts.getLocalDirectoryDescription();
	}

	@Override
	protected void onConfirm(@NotNull Runnable okAction) {
		// okAction runs only when validation passes; otherwise the wizard action is skipped.
		if (this.validate(ImportTexts.getInvalidDirectoryMessage())) {
			((ImportWizard) this.getDialog()).setDirectory(this.getSelectedDirectory());
			okAction.run();
		}
	}

	@Override
	public void onActivate() {
		super.onActivate();
		// Only an empty field is filled in, so a path entered earlier stays when the page is shown
		// again.
		if (HostPlatform.prefersDefaultDirectory() && this.directoryField.isEmpty()) {
			this.directoryField.setPath(AppConfig.DEFAULT_DIRECTORY);
		}

	}

	@Override
	@NotNull
	public Control createControl(@NotNull Composite parent) {
		Composite composite = WidgetFactory.createOutlinedComposite(parent);
		this.directoryField = DirectoryChooser.create(ImportTexts.getDirectoryLabel(), true, ImportTexts.getLocalDirectoryDescription(), this.parent, composite);
		LayoutColumn.create(composite).add(LayoutRow.createNested(composite).add(this.directoryField));
		this.getEditorChecking().registerCheckingEditor(this.directoryField.getEditor(), this);
		this.directoryField.setButtonBar(ButtonBar.create());
		return composite;
	}

	@Nullable
	private Path getSelectedDirectory() {
		return this.directoryField.getPath();
	}
}

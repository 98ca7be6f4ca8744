/*
 * Shows a sheet that asks for a repository directory path and offers a checkbox, then hands back
 * the parsed path and the checkbox state once the dialog is confirmed. The dialog registers itself
 * as the checker of the path field, so checkEditor judges the typed text. When the user confirms,
 * saveSettings turns that text into a path object. Callers read getValidatedPath and
 * isCreatingDirectory after the dialog closes; both keep null and false until saveSettings has
 * run.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreateDirectoryDialog extends EditorDialog implements EditorChecker {
	private TextEditor pathField;
	private CheckBoxEditor checkbox;
	private MergeInfoPath validatedPath;
	private boolean confirmed;

	public CreateDirectoryDialog(@NotNull Authentication parent) {
		super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "suCreateDirectory", CreateDirectoryTexts.getTitle(), CreateDirectoryTexts.getHeading(), com.miratra.talvatra.ResourceIcons.getCreateDirectoryButton().getImage(), parent);
		this.setMessage(CreateDirectoryTexts.getMessage());
		this.getOkButton().setText(CreateDirectoryTexts.getOkLabel());
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws EditorCheckException {
		if (editor == this.pathField) {
			String mergeInfoPath = this.getPath();
			if (mergeInfoPath == null) {
				throw new EditorCheckException();
			}

			if (RepositoryPaths.parseDirectory(mergeInfoPath) == null) {
				throw new EditorCheckException("Please enter a valid directory path.");
			}
		}
	}

	@Override
	@NotNull
	protected Control createControl(@NotNull Composite parent) {
		Composite composite = WidgetFactory.createOutlinedComposite(parent);
		this.pathField = TextEditors.create(CreateDirectoryTexts.getPathLabel(), composite);
		this.checkbox = new CheckBoxEditor(CreateDirectoryTexts.getCheckboxLabel(), composite);
		// The checkbox starts ticked, so isCreatingDirectory reports true unless the user clears
		// it.
		this.checkbox.setSelected(true);
		// pathField must be created before this call, because checkEditor tells the field apart by
		// comparing this exact reference.
		this.getEditorChecking().registerCheckingEditor(this.pathField, this);
		this.pathField.addChangeListener(changeListener);
		this.checkbox.addChangeListener(changeListener);
		// Three columns (fill, gap, preferred) and five rows, with gap rows between them. Index 4
		// exists only among the rows, so the checkbox sits on the last row and spans all three
		// columns.
		FormLayout layout = FormLayout.create(composite);
		layout.addFillColumn();
		layout.addGapColumn();
		layout.addPreferredColumn();
		layout.addRow();
		layout.addGapRow();
		layout.addRow();
		layout.addGapRow();
		layout.addRow();
		layout.addFilled(this.pathField, 0, 0);
		layout.add(HintLabel.create(CreateDirectoryTexts.getHint(), SwtDisplay.getDisposeHook().getHintColor(), composite), 2, 2);
		layout.addSpanned(this.checkbox, 4, 0, 1, 3);
		return composite;
	}

	@Override
	protected void saveSettings() {
		// The text is parsed again here instead of reusing the check result, and parseDirectory
		// gives null for text it rejects.
		this.validatedPath = RepositoryPaths.parseDirectory(this.getPath());
		this.confirmed = this.checkbox.isSelected();
		super.saveSettings();
	}

	@Nullable
	public MergeInfoPath getValidatedPath() {
		return this.validatedPath;
	}

	public boolean isCreatingDirectory() {
		return this.confirmed;
	}

	private String getPath() {
		// Backslashes become slashes, so "trunk\sub" is checked and saved as "trunk/sub".
		return this.pathField.getText().replace('\\', '/');
	}
}

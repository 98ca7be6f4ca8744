/*
 * Asks whether items are ignored by name or by pattern, through two radio choices and a pattern
 * field that is enabled only while the pattern choice is selected. A suggested pattern preselects
 * the pattern choice and fills the field. The editor check rejects a blank pattern under that
 * choice. apply stores the trimmed pattern, or null for by-name, which getPattern returns
 * afterwards. show runs the given task only on confirmation.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks how to ignore the selected items: by their names, or by a pattern (preset with the
 * suggested one, if there is one).
 */
public final class IgnorePatternDialog extends BaseDialog implements EditorChecker {
    private final String suggestedPattern;
    private RadioButton byName;
    private RadioButton byPattern;
    private TextEditor patternField;
    private String pattern;

    public IgnorePatternDialog(@Nullable String suggestedPattern, @NotNull Authentication parent) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, "suIgnore", "Ignore", "Choose how the items are to be ignored (svn:ignore of their directory).", parent);
        this.suggestedPattern = suggestedPattern;
        setTitle(IgnoreTexts.getTitle());
        getOkButton().setText(IgnoreTexts.getIgnoreButtonLabel());
    }

    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        final Composite panel = Composites.create(parent);
        panel.setLayout(new GridLayout(1, false));
        final RadioGroup group = new RadioGroup();
        byName = new RadioButton("Ignore explicitly by name", group, panel);
        byPattern = new RadioButton("Ignore by pattern", group, panel);
        patternField = TextEditors.create("Pattern", panel);
        patternField.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // With no suggestion the field starts empty, the by-name choice is selected, and the field
        // is disabled.
        patternField.setText(suggestedPattern != null ? suggestedPattern : "");
        (suggestedPattern != null ? byPattern : byName).select();
        patternField.getControl().setEnabled(byPattern.isSelected());
        byPattern.addChangeListener(e -> patternField.getControl().setEnabled(byPattern.isSelected()));
        // The dialog's change listener hears both radio changes and text changes, so either one
        // reaches it.
        byPattern.addChangeListener(changeListener);
        patternField.addChangeListener(changeListener);
        getEditorChecking().registerCheckingEditor(patternField, this);
        return panel;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws EditorCheckException {
        // Whitespace alone counts as blank; the field is not checked while by-name is selected.
        if (byPattern.isSelected() && patternField.getText().isBlank()) {
            throw new EditorCheckException("Please enter the pattern.");
        }
    }

    @Override
    protected void apply() {
        // The pattern is stored before super.apply runs, so getPattern holds the final choice
        // afterwards; for example "  *.log " becomes "*.log".
        pattern = byPattern.isSelected() ? patternField.getText().trim() : null;
        super.apply();
    }

    /** The pattern to ignore, null to ignore the items by name. */
    @Nullable
    public String getPattern() {
        return pattern;
    }

    /** Opens the dialog; the task runs when it is confirmed. */
    public void show(@NotNull TaskBase task) {
        // The task runs only when open reports confirmation; a cancelled dialog leaves everything
        // unchanged.
        if (open()) {
            task.execute();
        }
    }
}

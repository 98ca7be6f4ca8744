/*
 * Dialog for editing svn:mergeinfo text: the area is registered for checking, checkEditor
 * validates it on each check, and apply stores the final text for getText.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The svn:mergeinfo text editor; OK is possible only while every line is valid mergeinfo.
 */
public final class MergeInfoEditor extends BaseDialog implements EditorChecker {
    private final String initial;
    private TextAreaEditor textField;
    /**
     * Stays null until the dialog is confirmed and apply runs.
     */
    private String text;

    public MergeInfoEditor(@Nullable String initial, @NotNull Authentication parent) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, "suMergeInfo", "Edit svn:mergeinfo", "One line per merge source: path:revisions, e.g. /trunk:3-7,12", parent);
        this.initial = initial;
        setTitle("svn:mergeinfo");
    }

    /** Opens the editor; the task runs when it is confirmed. */
    public void setTask(@NotNull TaskBase task) {
        // open returns true only when the dialog was confirmed, so a cancel leaves the task unrun.
        if (open()) {
            task.execute();
        }
    }

    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        textField = new TextAreaEditor(null, false, 400, 150, parent);
        textField.setText(initial);
        textField.addChangeListener(changeListener);
        // Registering makes the dialog call checkEditor for this field.
        getEditorChecking().registerCheckingEditor(textField, this);
        return textField.getControl();
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws EditorCheckException {
        try {
            // Carriage returns are removed so Windows line breaks do not count against the line
            // format.
            MergeInfoUtil.processLines(textField.getText().replace("\r", ""));
        } catch (InvalidPathException e) {
            // The parse message becomes the check failure message.
            throw new EditorCheckException(e.getMessage());
        }
    }

    @Override
    protected void apply() {
        // Stored normalized and stripped, so trailing blank lines are not kept.
        text = textField.getText().replace("\r", "").strip();
        super.apply();
    }

    @NotNull
    public String getText() {
        return text;
    }
}

/*
 * Builds the commit dialog's options step as four check boxes and moves their states to and from
 * CommitOptions. The step serves as its own output step. createControl must run before
 * restoreOptions or saveOptions, because the buttons only exist after it.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The commit dialog starts with an options step (recursion, nested working copies, added and
 * deleted items); confirming it starts the preparation.
 */
public final class OutputSelectionStrategy implements SelectionStrategy, CommitStep {
    /**
     * These stay null until createControl builds them in the panel it returns.
     */
    private Button recursive;
    private Button nested;
    private Button adds;
    private Button deletes;

    public OutputSelectionStrategy(@NotNull AppContext context, @NotNull Authentication authentication) {
    }

    /**
     * The options step is the step whose confirmation starts the preparation, so the strategy
     * returns itself.
     */
    @Override
    public CommitStep getOutputStep() {
        return this;
    }

    @Override
    @NotNull
    public String getStepId() {
        // A fixed id that tells this step apart from the dialog's other steps.
        return "options";
    }

    @Override
    @NotNull
    public String getTitle() {
        return CommitTexts.getOptionsTitle();
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        // The single column stacks the check boxes one below another, in the order they are
        // created.
        panel.setLayout(new GridLayout(1, false));
        recursive = check(panel, "Include the content of selected directories");
        nested = check(panel, "Include nested working copies");
        adds = check(panel, "Include added items");
        deletes = check(panel, "Include deleted items");
        return panel;
    }

    private static Button check(Composite parent, String text) {
        final Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        return button;
    }

    @Override
    public void restoreOptions(@NotNull CommitOptions options) {
        // Each box shows the matching saved setting: recursion, nested working copies, adds and
        // deletes.
        recursive.setSelection(options.isRecursive());
        nested.setSelection(options.isCommitNested());
        adds.setSelection(options.isAddsIncluded());
        deletes.setSelection(options.isDeletesIncluded());
    }

    @Override
    public void saveOptions(@NotNull CommitOptions options) {
        // Writes the four check states back into options, one to one, in the same pairing as
        // restoreOptions.
        options.setRecursive(recursive.getSelection());
        options.setCommitNested(nested.getSelection());
        options.setAddsIncluded(adds.getSelection());
        options.setDeletesIncluded(deletes.getSelection());
    }
}

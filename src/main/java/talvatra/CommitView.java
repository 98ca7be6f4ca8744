/*
 * Shows a wrapped label that reports three of the commit dialog's flags. The label is built when
 * the dialog asks for the control. It is refreshed each time the area is made visible, and the
 * panel is disposed on close.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * The commit dialog's details area (shown by its Details toggle): what the commit takes.
 */
public final class CommitView {
    /**
     * The only constructor argument kept; the other services are accepted but not stored.
     */
    private final CommitDialog dialog;
    private Composite panel;
    private Label details;

    public CommitView(@NotNull CommitDialog dialog, @NotNull AppContext context, @NotNull EnvironmentFactory environmentFactory,
                      @NotNull UiExecutor uiExecutor, @NotNull Authentication authentication) {
        this.dialog = dialog;
    }

    @NotNull
    public Control createControl(@NotNull Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(1, false));
        details = new Label(panel, SWT.WRAP);
        // Creating the control also registers the Details toggle action on the dialog, so each
        // call adds one more toggle.
        dialog.addAction(new CommitToggleAction(dialog));
        return panel;
    }

    /**
     * createControl must run first, because details is only assigned there and is null before.
     */
    public void setVisible(boolean visible) {
        if (visible && !details.isDisposed()) {
            // Each line is rebuilt from the dialog's current flags on every show, so the text
            // matches the dialog's state at that moment.
            details.setText("Changelists: " + (dialog.hasChangelistCacheProvider() ? "kept in step after the commit" : "not used")
                            + "\nHas changes to commit: " + (dialog.isDeletesIncluded() ? "yes" : "no")
                            + "\nCommit allowed: " + (dialog.isAddsIncluded() ? "yes" : "no"));
            // The layout runs recursively from the parent so the wrapped label's new height is
            // taken into account.
            panel.getParent().layout(true, true);
        }
    }

    public void close() {
        // A null check allows close before createControl.
        if (panel != null && !panel.isDisposed()) {
            panel.dispose();
        }
    }
}

package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edit Log Message: asks for the new message of the one selected revision (the old one filled in)
 * and rewrites it with a {@link SetCommitMessageAction}; the listener hears when it is done.
 */
public final class LogMessageEditor {
    private LogMessageEditor() {
    }

    /** Whether exactly one revision is selected. */
    public static boolean canEdit(@NotNull FileSelection selection) {
        return selection.getRevisions(false).size() == 1;
    }

    public static void edit(@NotNull FileSelection selection, @NotNull Authentication window, @NotNull LogCache logCache, @NotNull CommitListener listener) {
        if (!canEdit(selection)) {
            return;
        }
        final RevisionRef revision = (RevisionRef) selection.getRevisions(false).getFirst();
        final String message = ask(window.getShell(), "Edit Log Message of Revision " + revision.getInfo().getRevision(), revision.getInfo().getMessage());
        if (message != null) {
            selection.getSelectionInfo().getRunner().submit(new SetCommitMessageAction(selection.createSvnEnvironment(), window,
                revision.getRevisionNumber(), message, listener, logCache));
        }
    }

    /** The text entered, null on Cancel. */
    @Nullable
    static String ask(@NotNull Shell parent, @NotNull String title, @Nullable String initial) {
        final Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        shell.setText(Internationalization.translate(title, WidgetType.label, null));
        shell.setLayout(new GridLayout(2, false));
        final Text text = WidgetFactory.createText(true, false, shell);
        text.setText(initial != null ? initial : "");
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        final String[] result = new String[1];
        for (String label : new String[] {"OK", "Cancel"}) {
            final Button button = new Button(shell, SWT.PUSH);
            button.setText(Internationalization.translate(label, WidgetType.button, null));
            button.setLayoutData(new GridData(label.equals("OK") ? SWT.END : SWT.BEGINNING, SWT.CENTER, label.equals("OK"), false));
            if (label.equals("OK")) {
                shell.setDefaultButton(button);
            }
            button.addListener(SWT.Selection, e -> {
                result[0] = label.equals("OK") ? text.getText() : null;
                shell.close();
            });
        }
        shell.setSize(500, 250);
        final Display display = shell.getDisplay();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result[0];
    }
}

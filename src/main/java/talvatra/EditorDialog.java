package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal dialog of checked editors: a heading with icon and message, the controls of the
 * subclass, and OK/Cancel. OK is enabled while every registered editor passes its check; the
 * first failure's message replaces the dialog message.
 */
public abstract class EditorDialog {
    /** Shell data key under which the dialog's id is kept. */
    public static final String ID = "dialogId";

    /** Re-checks the editors; subclasses add it to their editors. */
    protected final EditorListener changeListener = editor -> updateState();

    private final Shell shell;
    private final Label messageLabel;
    private final Composite content;
    private final Button okButton;
    private final EditorChecking checking = new EditorChecking();
    private String message = "";
    private boolean confirmed;

    protected EditorDialog(int style, @NotNull String id, @NotNull String title, @NotNull String heading, @Nullable Badge image, @NotNull Authentication parent) {
        shell = new Shell(parent.getShell(), style | SWT.APPLICATION_MODAL);
        shell.setData(ID, id);
        shell.setText(Internationalization.translate(title, WidgetType.label, null));
        shell.setLayout(new GridLayout(2, false));
        final Label headingLabel = new Label(shell, SWT.NONE);
        headingLabel.setText(Internationalization.translate(heading, WidgetType.label, null));
        final Label imageLabel = new Label(shell, SWT.NONE);
        imageLabel.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false, 1, 2));
        if (image != null && image.getImage() != null) {
            imageLabel.setImage(image.getImage());
        }
        messageLabel = new Label(shell, SWT.WRAP);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        content = new Composite(shell, SWT.NONE);
        content.setLayout(new GridLayout());
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new GridLayout(2, true));
        buttons.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, false, false, 2, 1));
        okButton = new Button(buttons, SWT.PUSH);
        okButton.setText(Internationalization.translate("OK", WidgetType.button, null));
        okButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        okButton.addListener(SWT.Selection, e -> confirm());
        final Button cancel = new Button(buttons, SWT.PUSH);
        cancel.setText(Internationalization.translate("Cancel", WidgetType.button, null));
        cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cancel.addListener(SWT.Selection, e -> shell.dispose());
        shell.setDefaultButton(okButton);
    }

    @NotNull
    protected abstract Control createControl(@NotNull Composite parent);

    /** Called on OK, before the dialog closes, to take the values from the editors. */
    protected void saveSettings() {
    }

    public void setMessage(@NotNull String message) {
        this.message = message;
        messageLabel.setText(message);
    }

    @NotNull
    public Button getOkButton() {
        return okButton;
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    @NotNull
    protected EditorChecking getEditorChecking() {
        return checking;
    }

    /** Shows the dialog and waits until it is closed; true when it was closed with OK. */
    public boolean open() {
        final Control control = createControl(content);
        if (control.getLayoutData() == null) {
            control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        updateState();
        shell.pack();
        shell.setSize(Math.max(shell.getSize().x, 450), shell.getSize().y);
        final Display display = shell.getDisplay();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return confirmed;
    }

    private void confirm() {
        if (checking.check() == null) {
            saveSettings();
            confirmed = true;
            shell.dispose();
        }
    }

    private void updateState() {
        final String problem = checking.check();
        okButton.setEnabled(problem == null);
        messageLabel.setText(problem == null || problem.isEmpty() ? message : problem);
        // A message that wraps onto more lines makes the open dialog taller rather than push its controls out of view.
        final int height = shell.isVisible() ? shell.computeSize(shell.getClientArea().width, SWT.DEFAULT).y : 0;
        if (height > shell.getSize().y) {
            shell.setSize(shell.getSize().x, height);
        }
        messageLabel.getParent().layout(true);
    }
}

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
 * A modal dialog: a heading with badge and message, the subclass's area, and a row of buttons
 * (by default OK and Cancel) whose actions close it with a result id. open returns that id, -1
 * when the window was closed.
 */
public abstract class Dialog {
    public static final int OK = 0;
    public static final int CANCEL = -1;

    /** The buttons that get one width. */
    protected final ButtonBar actionGroup = ButtonBar.create();

    private final Shell shell;
    private final Label messageLabel;
    private int result = CANCEL;

    protected Dialog(int style, @NotNull String title, @NotNull String heading, @Nullable String message, @Nullable Badge badge, @NotNull Authentication parent) {
        shell = new Shell(parent.getShell(), style | SWT.APPLICATION_MODAL);
        shell.setText(Internationalization.translate(title, WidgetType.label, null));
        shell.setLayout(new GridLayout(2, false));
        final Label headingLabel = new Label(shell, SWT.NONE);
        headingLabel.setText(Internationalization.translate(heading, WidgetType.label, null));
        final Label image = new Label(shell, SWT.NONE);
        image.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false, 1, 2));
        if (badge != null && badge.getImage() != null) {
            image.setImage(badge.getImage());
        }
        messageLabel = new Label(shell, SWT.WRAP);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        messageLabel.setText(message != null ? Internationalization.translate(message, WidgetType.label, null) : "");
    }

    public void setTitle(@NotNull String title) {
        shell.setText(Internationalization.translate(title, WidgetType.label, null));
    }

    /** The id under which the dialog is known (for example its stored bounds). */
    public void setDialogId(@NotNull String id) {
        shell.setData(EditorDialog.ID, id);
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    /** The area below the heading; by default that of createContents. */
    @NotNull
    protected Control createDialogArea(@NotNull Composite parent) {
        return createContents(parent);
    }

    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        return new Composite(parent, SWT.NONE);
    }

    /** Adjusts the shell once its contents exist, before it opens. */
    protected void configureShell(@NotNull Shell shell) {
    }

    /** Adds the buttons; by default OK (performOk) and Cancel. */
    protected void createButtons(@NotNull ButtonBar buttons) {
        final Button ok = buttons.addButton(new DialogAction(this, "OK", OK) {
            @Override
            protected void onPress() {
                performOk(shell);
            }
        }, ButtonRole.AFFIRMATION);
        buttons.addButton(new DialogAction(this, "Cancel", CANCEL), ButtonRole.CANCEL);
        setDefaultButton(ok);
    }

    /** Run by OK: runs the task (if one was set) and closes with OK. */
    protected void performOk(@NotNull Shell shell) {
        if (task != null) {
            task.execute();
            shell.getDisplay().asyncExec(() -> close(OK));
            return;
        }
        close(OK);
    }

    private TaskBase task;
    private org.eclipse.swt.widgets.Text pathInput;

    /** Opens the dialog; OK runs the task, and the dialog closes once OK's own work is done. */
    public void setTask(@NotNull TaskBase task) {
        this.task = task;
        open();
    }

    /** A line below the message that shows a path; made on first use. */
    @NotNull
    public org.eclipse.swt.widgets.Text getPathInput() {
        if (pathInput == null) {
            pathInput = new org.eclipse.swt.widgets.Text(shell, SWT.SINGLE | SWT.BORDER);
            pathInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }
        return pathInput;
    }

    /** Run right before the dialog shows. */
    protected void beforeOpen() {
    }

    protected void setDefaultButton(@Nullable Button button) {
        shell.setDefaultButton(button);
    }

    public void showMessage(@Nullable String message) {
        messageLabel.setText(message != null ? message : "");
        shell.layout(true, true);
    }

    /** Shows the message (if any) and enables the default button only when ok. */
    public void setStatus(@Nullable String message, boolean ok) {
        if (message != null) {
            showMessage(message);
        }
        if (shell.getDefaultButton() != null) {
            shell.getDefaultButton().setEnabled(ok);
        }
    }

    /** Closes the dialog; open returns the result id. */
    public void close(int resultId) {
        result = resultId;
        shell.dispose();
    }

    /** Shows the dialog until it is closed; the result id of the button that closed it. */
    public int open() {
        final Control area = createDialogArea(shell);
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        final Composite row = new Composite(shell, SWT.NONE);
        row.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, false, false, 2, 1));
        final ButtonBar buttons = ButtonBar.create(row);
        createButtons(buttons);
        row.setLayout(new GridLayout(Math.max(1, row.getChildren().length), false));
        buttons.complete();
        actionGroup.complete();
        configureShell(shell);
        beforeOpen();
        shell.pack();
        shell.setSize(Math.max(shell.getSize().x, 420), shell.getSize().y);
        final Display display = shell.getDisplay();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }
}

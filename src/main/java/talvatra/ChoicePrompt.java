/*
 * Builds and runs a modal SWT dialog for a yes/no/cancel question. show lays out a two-column grid
 * with the icon spanning two rows beside the translated question and hint, then a right-aligned
 * row of buttons. It spins the event loop until the shell is disposed and only then calls the
 * listener. Button handlers store the answer in a one-element array read after that loop, so the
 * listener runs after the dialog has closed, and never for Cancel or for closing the window
 * itself.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal question over a window with a yes button, an optional no button and Cancel; the listener
 * hears yes or no, nothing on Cancel.
 */
public class ChoicePrompt {
    /** The answer of a prompt. */
    @FunctionalInterface
    public interface Listener {
        void onChoice(boolean yes);
    }

    private final Image icon;
    private final String question;
    private final String hint;
    private final String yes;
    private final String no;
    private final Authentication parent;
    /**
     * Not final so subclasses can change it through setTitle before show; it defaults to the
     * application name.
     */
    private String title;

    /** id: kept for callers; warning: kept for callers (the icon tells the kind). */
    public ChoicePrompt(@Nullable Object id, @Nullable Image icon, @NotNull String question, @Nullable String hint, @NotNull String yes, @Nullable String no,
                        boolean warning, @Nullable Authentication parent) {
        this.icon = icon;
        this.question = question;
        this.hint = hint;
        this.yes = yes;
        this.no = no;
        this.parent = parent;
        this.title = AppInfo.getName();
    }

    protected void setTitle(@NotNull String title) {
        this.title = title;
    }

    /** Shows the prompt until it is answered (on the UI thread). */
    public void show(@NotNull Listener listener) {
        // Falls back to the display's active shell when there is no parent or it is disposed; that
        // may itself be null, which gives a top-level dialog.
        final Shell owner = parent != null && !parent.isDisposed() ? parent.getShell() : Display.getDefault().getActiveShell();
        final Shell shell = new Shell(owner, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(Internationalization.translate(title, WidgetType.label, null));
        shell.setLayout(new GridLayout(2, false));
        final Label image = new Label(shell, SWT.NONE);
        image.setImage(icon);
        image.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2));
        new Label(shell, SWT.WRAP).setText(Internationalization.translate(question, WidgetType.label, null));
        // An empty label still fills the grid cell when there is no hint, keeping the buttons on
        // the row below.
        new Label(shell, SWT.WRAP).setText(hint != null ? Internationalization.translate(hint, WidgetType.label, null) : "");
        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new RowLayout());
        buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, false, 2, 1));
        // An array so the button lambdas can write the answer; it stays null on Cancel or when the
        // window is closed.
        final Boolean[] answer = new Boolean[1];
        // Buttons are made in yes, no, Cancel order; a null no label skips that button.
        for (String label : new String[] {yes, no, "Cancel"}) {
            if (label == null) {
                continue;
            }
            final Button button = new Button(buttons, SWT.PUSH);
            button.setText(Internationalization.translate(label, WidgetType.button, null));
            button.addListener(SWT.Selection, e -> {
                // Tells the buttons apart by identity with the yes and no fields, so yes and no
                // labels that are equal but distinct strings still map to their own answers.
                answer[0] = label == yes ? Boolean.TRUE : label == no ? Boolean.FALSE : null;
                shell.close();
            });
            // Pressing Enter in the dialog answers yes.
            if (label == yes) {
                shell.setDefaultButton(button);
            }
        }
        shell.pack();
        final Display display = shell.getDisplay();
        shell.open();
        // Nested event loop: show blocks here until a button closes the shell or the user closes
        // the window, so it must run on the UI thread.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Unboxes the stored Boolean for onChoice.
        if (answer[0] != null) {
            listener.onChoice(answer[0]);
        }
    }
}

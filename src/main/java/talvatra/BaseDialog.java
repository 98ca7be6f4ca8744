package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * An {@link EditorDialog} whose subclass builds its contents in createContents and takes the
 * values in apply; the dialog counts as confirmed only when apply reaches this class's apply.
 */
public abstract class BaseDialog extends EditorDialog {
    private boolean applied;

    protected BaseDialog(int style, @NotNull String id, @NotNull String description, @NotNull String hint, @NotNull Authentication parent) {
        super(style, id, description, description, null, parent);
        setMessage(hint);
    }

    public void setTitle(@NotNull String title) {
        getShell().setText(Internationalization.translate(title, WidgetType.label, null));
    }

    /** The dialog opens with the size it had when last closed under this key. */
    public void setSettingsKey(@NotNull String key, @NotNull Options options) {
        getShell().addListener(SWT.Show, e -> {
            final String size = options.get(key + ".size");
            if (size != null) {
                getShell().setSize(Integer.parseInt(size.split("x")[0]), Integer.parseInt(size.split("x")[1]));
            }
        });
        getShell().addListener(SWT.Dispose, e -> options.put(key + ".size", getShell().getSize().x + "x" + getShell().getSize().y));
    }

    @NotNull
    protected abstract Control createContents(@NotNull Composite parent);

    @Override
    @NotNull
    protected final Control createControl(@NotNull Composite parent) {
        return createContents(parent);
    }

    @Override
    protected final void saveSettings() {
        apply();
    }

    /** Finishes the dialog as confirmed. */
    protected void apply() {
        applied = true;
    }

    @NotNull
    public Authentication getWindow() {
        return new Authentication(getShell());
    }

    /** Shows the dialog until it is closed; true when it was confirmed and applied. */
    @Override
    public boolean open() {
        return super.open() && applied;
    }
}

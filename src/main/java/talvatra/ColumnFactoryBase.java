package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the program's actions: a label and an active state shown by the buttons built for it,
 * a perform hook run when pressed, and an update step (refresh) run while widgets exist.
 */
public abstract class ColumnFactoryBase {
    private String label = "";
    private boolean active = true;
    private final List<Button> buttons = new ArrayList<>();

    public void setLabel(@NotNull String label) {
        this.label = label;
        showState();
    }

    @NotNull
    public String getLabel() {
        return label;
    }

    public void setActive(boolean active) {
        this.active = active;
        showState();
    }

    public boolean isActive() {
        return active;
    }

    /** Re-computes the state through refresh when isUpdatable allows it. */
    public void update() {
        if (isUpdatable()) {
            refresh();
        }
        showState();
    }

    /** Run when the action's button or menu item is pressed. */
    public void perform() {
    }

    /** False while no widget shows the action. */
    protected boolean isUpdatable() {
        return !buttons.isEmpty();
    }

    /** Brings the action's state (e.g. its active flag) up to date; nothing by default. */
    protected void refresh() {
    }

    /** Makes the button show this action's label and state from now on. */
    void attach(@NotNull Button button) {
        buttons.add(button);
        button.addListener(org.eclipse.swt.SWT.Dispose, e -> buttons.remove(button));
        showState();
    }

    private void showState() {
        for (Button button : buttons) {
            button.setText(label);
            button.setEnabled(active);
        }
    }

    private Shortcut shortcut;

    public void setShortcut(Shortcut shortcut) {
        this.shortcut = shortcut;
    }

    /** The key stroke performing the action where it is registered, null for none. */
    public Shortcut getShortcut() {
        return shortcut;
    }

    /** Brings the state up to date now, widgets or not. */
    public void updateState() {
        refresh();
    }

    private String description = "";

    /** The longer text telling what the action does (e.g. a tool tip). */
    public void setDescription(@NotNull String description) {
        this.description = description;
    }

    /** (Not getDescription: CopyMoveOperation declares its own, a LocalizedString.) */
    @NotNull
    public String getDescriptionText() {
        return description;
    }
}

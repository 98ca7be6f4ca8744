package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command of the program: an id, the menu it sits in, a label, an optional shortcut and the
 * handler it runs. Menu items built for it follow its label, active and checked state.
 */
public class Action extends ColumnFactoryBase {
    @Nullable
    private final String id;
    private String menu = "";
    private int accelerator;
    @Nullable
    private Runnable handler;
    private boolean checkable;
    private boolean checked;
    private final List<MenuItem> items = new ArrayList<>();

    /** A null id stands for the class's simple name. */
    public Action(@Nullable String id) {
        this.id = id;
    }

    public Action(@NotNull String id, @NotNull String label, @Nullable Runnable handler) {
        this(id);
        setLabel(label);
        this.handler = handler;
    }

    @NotNull
    public String getId() {
        return id != null ? id : getClass().getSimpleName();
    }

    @NotNull
    public String getMenu() {
        return menu;
    }

    public void setMenu(@NotNull String menu) {
        this.menu = menu;
    }

    /** SWT accelerator (modifiers | key), 0 for none. */
    public int getAccelerator() {
        return accelerator;
    }

    public void setAccelerator(int accelerator) {
        this.accelerator = accelerator;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        showItems();
    }

    @Override
    public void perform() {
        if (handler != null) {
            handler.run();
        }
    }

    @Override
    public void setLabel(@NotNull String label) {
        super.setLabel(label);
        showItems();
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        showItems();
    }

    @Override
    protected boolean isUpdatable() {
        return super.isUpdatable() || !items.isEmpty();
    }

    /** Shows this action in the menu item from now on; selecting the item performs it. */
    public void attach(@NotNull MenuItem item) {
        items.add(item);
        item.addListener(SWT.Dispose, e -> items.remove(item));
        item.addListener(SWT.Selection, e -> {
            if (checkable) {
                checked = item.getSelection();
            }
            if (isActive()) {
                perform();
            }
        });
        showItems();
    }

    private void showItems() {
        final String shortcut = accelerator != 0 ? "\t" + Menus.formatShortcut(accelerator) : "";
        for (MenuItem item : items) {
            item.setText(Internationalization.translate(getLabel(), WidgetType.menuItem, null) + shortcut);
            item.setEnabled(isActive());
            if (checkable) {
                item.setSelection(checked);
            }
        }
    }
}

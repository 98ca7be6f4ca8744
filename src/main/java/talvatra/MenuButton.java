/*
 * Builds a button whose label gets a fixed suffix and whose drop-down menu comes from a
 * replaceable MenuProvider. A ButtonUpdater holds the label and enabled state, and each update
 * call rebinds the menu through MenuBinder. The constructor sets the label, createButton creates
 * the SWT widget, and setMenuProvider or setMenuItems triggers a fresh binding.
 */
package talvatra;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MenuButton implements ComponentFactory {
	private final ColumnFactoryBase updater;
	Button button;
	@Nullable
	MenuProvider menuProvider;

	public MenuButton(@NotNull String label) {
		updater = new ButtonUpdater(this);
		updater.setLabel(label + " " + ButtonTexts.labelSuffix);
		updater.update();
	}

	@NotNull
	public Button createButton(@NotNull Composite parent) {
		// Each instance creates its widget at most once; a second call fails this check.
		Assertions.check(button == null);
		button = ButtonFactory.createButton(updater, parent);
		updater.update();
		return button;
	}

	public void setMenuItems(@NotNull MenuItemList menuItemList) {
		setMenuProvider(new ItemsMenuProvider(menuItemList));
	}

	public void setMenuProvider(@Nullable MenuProvider menuProvider) {
		this.menuProvider = menuProvider;
		updater.update();
	}

	public void setEnabled(boolean active) {
		updater.setActive(active);
	}

	/**
	 * The button field stays null until createButton has run.
	 */
	public void attachTo(ButtonHost host) {
		host.attach(button);
	}

	@Override
	@NotNull
	public Object createComponent(@NotNull Object parent) {
		return createButton((Composite) parent);
	}
}

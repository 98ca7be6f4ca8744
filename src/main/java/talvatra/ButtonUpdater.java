/*
 * Rebinds the owning MenuButton's SWT button to its current menu provider on each refresh, and
 * reports nothing to update while no provider is set.
 */
package talvatra;

class ButtonUpdater extends ColumnFactoryBase {
	final MenuButton owner;

	ButtonUpdater(MenuButton owner) {
		this.owner = owner;
	}

	@Override
	protected boolean isUpdatable() {
		return super.isUpdatable() && owner.menuProvider != null;
	}

	@Override
	protected void refresh() {
		if (owner.menuProvider != null) {
			MenuBinder.bind(owner.button, owner.menuProvider);
		}
	}
}

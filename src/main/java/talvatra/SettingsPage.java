package talvatra;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A page of the preferences dialog: its controls, its buttons joining the dialog's width group,
 * its title, and save, run when the dialog is confirmed.
 */
public interface SettingsPage {
    @NotNull
    Control createControl(@NotNull Composite parent);

    void attachTo(@NotNull ButtonBar buttonGroup);

    String getTitle();

    void save();
}

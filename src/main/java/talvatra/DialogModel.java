package talvatra;

import org.eclipse.swt.SWT;

/**
 * Severity of a notification or message, with the SWT system icon that shows it.
 */
public enum DialogModel {
    INFO(SWT.ICON_INFORMATION),
    WARNING(SWT.ICON_WARNING),
    ERROR(SWT.ICON_ERROR);

    final int swtIcon;

    DialogModel(int swtIcon) {
        this.swtIcon = swtIcon;
    }
}

/*
 * Returns the platform's question-mark image from the default display's system images, which the
 * display owns.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The system's dialog icons.
 */
public final class Icons {
    private Icons() {
    }

    public static Image questionIcon() {
        return Display.getDefault().getSystemImage(SWT.ICON_QUESTION);
    }
}

package talvatra;

import org.eclipse.swt.SWT;

/**
 * The SWT styles of the program's standard widgets.
 */
public final class Styles {
    private Styles() {
    }

    /** A bordered single-line field that shows a value the program sets. */
    public static int defaultStyle() {
        return SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY;
    }
}

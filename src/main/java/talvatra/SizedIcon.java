package talvatra;

import org.eclipse.swt.graphics.Image;

/**
 * A StatefulIcon whose rows and columns are fixed sizes of one strip (the directory-changes grid).
 */
public final class SizedIcon extends StatefulIcon {
    public SizedIcon(int rows, int columns, Image strip) {
        super(rows, columns, strip);
    }
}

package talvatra;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * A font description (name, height in points, SWT style bits) that creates the font on demand.
 */
public record FontSpec(@NotNull String name, int height, int style) {
    /** The caller owns the font and disposes it. */
    @NotNull
    public Font createFont(@NotNull Display display) {
        return new Font(display, name, height, style);
    }
}

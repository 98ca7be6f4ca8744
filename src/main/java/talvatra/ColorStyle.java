package talvatra;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * A text style given by its foreground color.
 */
public record ColorStyle(@NotNull Color foreground) {
}

package talvatra;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;

/**
 * Color arithmetic on 0xRRGGBB values: blending, HSB derivation and hex output.
 */
public final class ColorBlend {
    /** Middle gray, the target for toning a color down. */
    public static final Color neutral = new Color(128, 128, 128);
    /** The color of secondary text (hints, details after the main text). */
    public static final Color SECONDARY = neutral;

    private ColorBlend() {
    }

    /** Factor 0 gives a, factor 1 gives b. */
    @NotNull
    public static Color blend(@NotNull Color a, @NotNull Color b, double factor) {
        return new Color(SwtDisplay.blendColors(a, b, factor));
    }

    /** Scales saturation and brightness of the color by the two factors (see SwtDisplay.adjustHsb). */
    public static int derive(@NotNull RGB rgb, float saturation, float brightness) {
        final RGB derived = SwtDisplay.adjustHsb(rgb, saturation, brightness);
        return (derived.red << 16) | (derived.green << 8) | derived.blue;
    }

    public static int toRgbValue(@NotNull Color color) {
        return (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue();
    }

    @NotNull
    public static Color fromRgbValue(int rgb) {
        return new Color((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255);
    }

    /** Appends the color as CSS "#rrggbb". */
    public static void appendHex(@NotNull Color color, @NotNull StringBuilder sb) {
        sb.append('#').append(Strings.toHex(toRgbValue(color), 6));
    }
}

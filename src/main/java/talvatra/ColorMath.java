package talvatra;

/**
 * Rounding of colour channel arithmetic.
 */
public final class ColorMath {
    private ColorMath() {
    }

    public static int round(double value) {
        return (int) Math.round(value);
    }
}

package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Label decoration: a field label ends with a colon.
 */
public final class LabelFormat {
    private LabelFormat() {
    }

    @NotNull
    public static String format(@NotNull String label) {
        return label.endsWith(":") ? label : label + ":";
    }
}

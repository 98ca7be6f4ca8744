package talvatra;

/**
 * Texts shared by buttons.
 */
public final class ButtonTexts {
    /** Appended to the label of a button that opens a drop-down menu. */
    public static final String labelSuffix = "\u25BE";

    private ButtonTexts() {
    }
}

package talvatra;

/**
 * What a dialog button does: confirm, confirm something that cannot be undone, or cancel.
 */
public enum ButtonRole {
    AFFIRMATION, AFFIRMATION_DANGEROUS, CANCEL
}

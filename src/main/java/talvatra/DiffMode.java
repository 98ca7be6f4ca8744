package talvatra;

/**
 * How the sides' lines are read for comparing; None compares them as plain text.
 */
public enum DiffMode {
    None
}

package talvatra;

/**
 * Told when the user checks or unchecks a table row.
 */
@FunctionalInterface
public interface FlagTableListener {
    void flagChanged(Object row, boolean checked);
}

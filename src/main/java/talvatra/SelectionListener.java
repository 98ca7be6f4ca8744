package talvatra;

/**
 * Told when the selection of a {@link TreeControl} changed.
 */
public interface SelectionListener {
    void selectionChanged(TreeControl control);
}

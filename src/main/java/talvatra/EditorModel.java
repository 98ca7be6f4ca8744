package talvatra;

/**
 * A choice the user edits in a dialog; it says whether it is selected.
 */
public interface EditorModel {
    boolean isSelected();
}

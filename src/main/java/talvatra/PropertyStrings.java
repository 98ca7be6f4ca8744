/*
 * Supplies the user-facing texts of the property dialogs as fixed English strings. The column
 * headers reuse the matching labels, and only the two titles getEditTitle and getSetOrDeleteTitle
 * go through Labels.toMenuLabel.
 */
package talvatra;

public final class PropertyStrings {
    public static String getEditTitle() {
        return Labels.toMenuLabel("Edit Properties");
    }

    /**
     * The name is placed between single quotes unchanged, with no escaping; a null name shows as
     * null.
     */
    public static String getEditTitleFor(String name) {
        return "Edit Properties of '" + name + "'";
    }

    public static String getNameLabel() {
        return "Name";
    }

    public static String getBaseValueLabel() {
        return "Base Value";
    }

    public static String getCurrentValueLabel() {
        return "Current Value";
    }

    public static String getOldValueLabel() {
        return "Old Value";
    }

    public static String getNewValueLabel() {
        return "New Value";
    }

    /**
     * Column headers delegate to the label getters, so changing a label changes its column header
     * as well.
     */
    public static String getNameColumn() {
        return getNameLabel();
    }

    public static String getValueColumn() {
        return "Value";
    }

    public static String getCurrentColumn() {
        return getCurrentValueLabel();
    }

    public static String getBaseColumn() {
        return getBaseValueLabel();
    }

    public static String getRevertLabel() {
        return "Revert";
    }

    /**
     * The title form goes through Labels.toMenuLabel. The plain name serves as the title of the
     * confirmation dialogs.
     */
    public static String getSetOrDeleteTitle() {
        return Labels.toMenuLabel(getSetOrDeleteName());
    }

    /**
     * SetPropertyDialog uses this as its window title and as the title of both of its confirmation
     * dialogs.
     */
    public static String getSetOrDeleteName() {
        return "Set or Delete Property";
    }

    public static String getSetDescription() {
        return "Set or delete SVN property";
    }

    /**
     * Shown as the hint text of SetPropertyDialog, next to getSetDescription.
     */
    public static String getSelectHint() {
        return "Select (or enter) the property name. To set a new property, provide its value.";
    }

    public static String getPropertyLabel() {
        return "Property";
    }

    public static String getIncludeDirLabel() {
        return "Include this directory";
    }

    public static String getSetValueLabel() {
        return "Set Value To";
    }

    public static String getSetBooleanLabel() {
        return "Set boolean property";
    }

    public static String getDeleteLabel() {
        return "Delete property";
    }

    public static String getForceLabel() {
        return "Force (skip checks)";
    }

    public static String getCompareTitle() {
        return "Property Compare";
    }

    public static String getStateLabel() {
        return "State";
    }
}

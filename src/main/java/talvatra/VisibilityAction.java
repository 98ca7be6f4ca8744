package talvatra;

/**
 * A fold command: show the folded run at the anchor line, or show all lines.
 */
public enum VisibilityAction {
    EXPAND, EXPAND_ALL
}

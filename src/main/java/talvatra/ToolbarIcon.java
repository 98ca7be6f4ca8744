package talvatra;

/**
 * The icon of a toolbar button or action.
 */
public interface ToolbarIcon {
    Badge getImage();
}

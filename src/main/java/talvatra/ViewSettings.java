package talvatra;

/**
 * View options a window hands to the dialogs it opens (none are read yet).
 */
public interface ViewSettings {
}

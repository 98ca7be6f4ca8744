package talvatra;

/**
 * View services a window hands to the dialogs it opens (none are used yet).
 */
public interface ViewHelper {
}

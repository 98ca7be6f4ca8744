package talvatra;

/**
 * What happened in a text editor, as told to its callbacks.
 */
public enum EditorEvent {
    FOCUS_CHANGED_EDITOR
}

package talvatra;

/**
 * Receives the events of a text editor.
 */
@FunctionalInterface
public interface EditorCallbacks {
    void handle(EditorEvent event);
}

package talvatra;

/**
 * Gives the event an editor reports when one of its texts gets the focus.
 */
@FunctionalInterface
public interface EditorEventSource {
    EditorEvent get();
}

package talvatra;

/**
 * The program's handler of editor events, as views get it from their context.
 */
public interface Callbacks extends EditorCallbacks {
}

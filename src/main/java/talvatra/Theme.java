package talvatra;

/**
 * The program's editor colours, as views get them from their context.
 */
public interface Theme extends EditorTheme {
}

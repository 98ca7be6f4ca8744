package talvatra;

/**
 * Program-wide services handed to dialogs (none are used yet).
 */
public interface GlobalContext {
}

package talvatra;

/**
 * The contents a compare model shows; handed back to the model with fold commands.
 */
public interface DiffContentsInfo {
}

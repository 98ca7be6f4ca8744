package talvatra;

/**
 * Whether the program may contact repositories.
 */
public interface Configuration {
    boolean isOffline();
}

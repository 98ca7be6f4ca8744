package talvatra;

/**
 * The result of background SVN work, applied afterwards on the UI thread with the owning window.
 */
@FunctionalInterface
public interface PropertyChange {
    void apply(Authentication parent);
}

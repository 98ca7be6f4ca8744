package talvatra;

/**
 * Options of a working-copy scan: tells the scanner whether to stop.
 */
@FunctionalInterface
public interface VisitOptions {
    VisitOptions DEFAULT = () -> false;

    boolean isCancelled();
}

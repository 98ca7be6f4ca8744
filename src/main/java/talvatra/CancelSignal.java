package talvatra;

/**
 * Thrown from a cancel hook inside a computation that cannot throw checked exceptions.
 */
public final class CancelSignal extends RuntimeException {
}

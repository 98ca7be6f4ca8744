package talvatra;

/**
 * A compare could not be computed consistently.
 */
public class DiffException extends RuntimeException {
    public DiffException(String message) {
        super(message);
    }

    public DiffException(String message, Throwable cause) {
        super(message, cause);
    }
}

package talvatra;

/**
 * A state the program does not expect.
 */
public class InvalidRangeException extends RuntimeException {
    public InvalidRangeException() {
    }

    public InvalidRangeException(String message) {
        super(message);
    }

    public InvalidRangeException(Throwable cause) {
        super(cause);
    }
}

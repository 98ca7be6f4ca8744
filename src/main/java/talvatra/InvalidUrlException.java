package talvatra;

/**
 * A URL does not lie where it must (e.g. below its anchor).
 */
public class InvalidUrlException extends RuntimeException {
    public InvalidUrlException(String message) {
        super(message);
    }
}

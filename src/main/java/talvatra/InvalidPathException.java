package talvatra;

/**
 * A path, file operation or path-based value (such as mergeinfo) failed; carries an SVN error code
 * where one applies (0 otherwise).
 */
public class InvalidPathException extends RuntimeException {
    private final int errorCode;

    public InvalidPathException(String message) {
        this(message, 0);
    }

    public InvalidPathException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public InvalidPathException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.errorCode = 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

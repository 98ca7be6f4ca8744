package talvatra;

/**
 * The licence or update server answered with an error code.
 */
public class LicenseServerException extends Exception {
    private final int code;

    public LicenseServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

package talvatra;

/**
 * Data from a licence file, a token or the licence server that can't be used.
 */
public class LicenseFormatException extends Exception {
    public LicenseFormatException(String message) {
        super(message);
    }
}

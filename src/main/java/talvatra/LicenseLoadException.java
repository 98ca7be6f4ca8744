package talvatra;

/**
 * A licence file that can't be read as one.
 */
public class LicenseLoadException extends Exception {
    public LicenseLoadException(String message) {
        super(message);
    }
}

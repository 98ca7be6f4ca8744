package talvatra;

/**
 * The licence server refused access.
 */
public class LicenseRejectedException extends Exception {
    public LicenseRejectedException(String message) {
        super(message);
    }
}

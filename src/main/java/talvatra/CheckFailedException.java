package talvatra;

/**
 * A failed check of the program's own assumptions: the key names the check, the detail the value
 * that failed it.
 */
public class CheckFailedException extends RuntimeException {
    private final String key;

    public CheckFailedException(String key, String detail) {
        super(key + ": " + detail);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

package talvatra;

/**
 * A translation key as looked up (key) and as written to the development files (escapedKey).
 */
public final class KeyPair {
    public final String key;
    public final String escapedKey;

    public KeyPair(String key, String escapedKey) {
        this.key = key;
        this.escapedKey = escapedKey;
    }
}

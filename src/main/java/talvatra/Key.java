package talvatra;

/**
 * A translation key in its normal form (no surrounding whitespace), e.g. btn"Open".
 */
public record Key(String value) {
    public static Key of(String key) {
        return new Key(key.strip());
    }
}

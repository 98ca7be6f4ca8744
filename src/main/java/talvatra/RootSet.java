package talvatra;

/**
 * Which working-copy roots a scan enters: DEFAULT enters the scanned root and nested working copies.
 */
public enum RootSet {
    DEFAULT
}

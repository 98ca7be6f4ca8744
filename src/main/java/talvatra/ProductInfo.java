package talvatra;

/**
 * The product and version the licence server is asked about.
 */
public record ProductInfo(String name, String version) {
}

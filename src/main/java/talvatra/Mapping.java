package talvatra;

/**
 * What the master template maps a key to: its English source text.
 */
public record Mapping(String value) {
}

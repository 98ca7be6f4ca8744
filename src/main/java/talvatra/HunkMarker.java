package talvatra;

/**
 * A folded run of count layout lines, from (inclusive) to to (exclusive).
 */
public record HunkMarker(int count, int from, int to) {
}

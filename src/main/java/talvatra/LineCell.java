package talvatra;

/**
 * A range [start, end) of a line's text, without its separator.
 */
public record LineCell(int start, int end) {
}

package talvatra;

/**
 * The old and new lines of a text compare.
 */
public record LinePairs(LineList oldLines, LineList newLines) {
}

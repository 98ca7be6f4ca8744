package talvatra;

/**
 * The differing run a shown block comes from.
 */
public record BlockWrapper(MatchBlock block) {
}

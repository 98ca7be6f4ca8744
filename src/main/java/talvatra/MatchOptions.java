package talvatra;

/**
 * Options of the line matching: the search depth limit (0 = none).
 */
public interface MatchOptions {
    int getLimit();
}

package talvatra;

/**
 * The line matching algorithm (the sequence library's longest common subsequence).
 */
public enum LineAlgorithm {
    DEFAULT
}

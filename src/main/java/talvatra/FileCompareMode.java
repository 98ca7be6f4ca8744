package talvatra;

/**
 * How two paths are taken to name the same file: EXACT asks the file system whether both lead to
 * one file (so names differing only in case match where the file system ignores case).
 */
public enum FileCompareMode {
    EXACT
}

package talvatra;

/**
 * Where in the usual repository layout a path lies.
 */
public enum BranchKind {
    TRUNK, BRANCH, TAG
}

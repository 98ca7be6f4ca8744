package talvatra;

/**
 * How a transaction entry stands for the working copy: already in it, incoming, or marked.
 */
public enum RevisionKind {
    UNCHANGED, HIGHLIGHTED, FLAGGED
}

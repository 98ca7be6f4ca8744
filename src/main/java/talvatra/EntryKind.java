package talvatra;

/**
 * Whether a changed-path entry of a revision is a directory or a file.
 */
public enum EntryKind {
    FILE, DIRECTORY
}

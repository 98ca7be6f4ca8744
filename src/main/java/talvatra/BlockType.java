package talvatra;

/**
 * The kind of a compare block.
 */
public enum BlockType {
    unchanged, added, removed, modified
}

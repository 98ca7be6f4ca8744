package talvatra;

/**
 * Marks a tree node that is a file (a leaf).
 */
public interface FileMarker extends NodeMarker {
}

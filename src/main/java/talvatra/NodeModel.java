package talvatra;

/**
 * The content of a tree of remote entries: its root and the children of each entry.
 */
public interface NodeModel {
    MergeInfoPath getRootFile();

    RemoteEntry getRootEntry();

    RemoteEntry[] getChildren(RemoteEntry element);
}

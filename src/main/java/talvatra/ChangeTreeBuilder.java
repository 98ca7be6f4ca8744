/*
 * Builds a folder/file tree from the entries of one NodeInfo, keeping only entries whose URL lies
 * under the given root URL and inside fillExcludeBase. Entries are first keyed by their path
 * relative to the root. Each kept entry then either becomes a folder or is attached as a file to
 * its parent folder. Folders are created on demand through a shared path-to-folder map, so missing
 * ancestors are filled in as placeholders and each path yields at most one folder. The result is
 * sorted by name, or is null when no entry was kept.
 */
package talvatra;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

final class ChangeTreeBuilder {
    public static @Nullable FolderNode buildTree(NodeInfo nodeInfo, RepositoryUrl url, RepositoryUrl fillExcludeBase, UrlPathResolver pathResolver) {
        List list = nodeInfo.getEntries();
        InfoIndex index = new InfoIndex(nodeInfo);

        EntryIndex repoIndex = indexByEntry(list, url);

        // Lookup paths to associated folders.
        Map paths = new HashMap();

        // The order of this index only decides the order in which children are added;
        // sortRecursively below sets the final order.
        for (NodeEntry entry : repoIndex.values()) {
            RepoPath path = repoIndex.keyOf(entry);
            Assertions.check(path);

            // Entries outside fillExcludeBase are skipped here, but getOrCreateNode still reads
            // their entries from the index when it builds an ancestor folder for a kept entry.
            if (!fillExcludeBase.contains(entry.getUrl())) {
                continue;
            }

            // The root path always becomes a folder, even when its entry has a file kind.
            if (entry.getKind() == EntryKind.DIRECTORY || path.isRoot()) {
                getOrCreateNode(paths, path, repoIndex, url, index, pathResolver, nodeInfo);
            } else {
                FolderNode parent = getOrCreateNode(paths, path.getParent(), repoIndex, url, index, pathResolver, nodeInfo);
                parent.addChildFile(FileNode.createFile(parent, path, entry.getNodeKind(), entry.getUrl(),
                                                        index.resolveUrl(entry.getUrl()), index.resolveRevision(entry.getUrl()), nodeInfo));
            }
        }

        // Stays null only when no entry was kept, because any call to getOrCreateNode puts the
        // root into the map before any other folder.
        FolderNode root = (FolderNode)paths.get(RepoPath.ROOT);
        if (root == null) {
            return null;
        }

        root.sortRecursively();

        return root;
    }

    private static FolderNode getOrCreateNode(Map paths, RepoPath path, Map entriesByPath, RepositoryUrl root, InfoIndex index,
                                             UrlPathResolver pathResolver, NodeInfo nodeInfo) {
        FolderNode found = (FolderNode)paths.get(path);
        if (found != null) {
            return found;
        }

        NodeEntry entry = (NodeEntry)entriesByPath.get(path);
        RepositoryUrl url = entry != null ? entry.getUrl() : root.child(path);
        RepositoryUrl copyFromUrl = index.resolveUrl(url);
        long revision = index.resolveRevision(url);

        if (path.isRoot()) {
            NodeKind kind = entry != null ? entry.getNodeKind() : null;
            FolderNode rootFolder = FolderNode.createRoot(kind, UrlKinds.DEFAULT.kindOf(url), url, copyFromUrl, revision, nodeInfo);
            paths.put(path, rootFolder);
            return rootFolder;
        } else {
            // The parent is built first, so every folder is linked under an existing one, and the
            // memo map stops repeated work: building a/b/c after a/b creates only c.
            FolderNode parent = getOrCreateNode(paths, path.getParent(), entriesByPath, root, index, pathResolver, nodeInfo);
            FolderNode node;
            if (entry != null) {
                node = FolderNode.createFolder(parent, path, entry.getNodeKind(), entry.getUrl(), copyFromUrl, revision, nodeInfo);
            } else {
                RepositoryUrl placeholderUrl = root.child(path);
                // A path with no entry, such as an intermediate directory, becomes a placeholder
                // with no kind, no copy source and revision -1; the copy source and revision
                // looked up above are not used for it.
                node = FolderNode.createPlaceholderFolder(parent, path, placeholderUrl, nodeInfo);
            }
            paths.put(path, node);
            parent.addChildFolder(node);
            return node;
        }
    }

    private static EntryIndex indexByEntry(List entries, RepositoryUrl root) {
        EntryIndex entriesByPath = new EntryIndex();
        for (NodeEntry entry : (List<NodeEntry>)entries) {
            // relativeTo gives null for URLs outside the root, and those entries are left out of
            // the index.
            RepoPath path = entry.getUrl().relativeTo(root);
            if (path == null) {
                continue;
            }
            entriesByPath.put(path, entry);
        }

        return entriesByPath;
    }
}

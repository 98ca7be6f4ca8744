package talvatra;

import java.nio.file.Path;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the nodes of a walk whose names clash with a sibling's once Unicode-normalized (one
 * name composed, the other decomposed), as file systems that normalize names leave them.
 */
final class PendingCollector {
    /** Per directory and normalized name: the first node met with it. */
    private final Map<Path, Map<String, TreeNode>> seen = new HashMap<>();
    private final Set<RepoPath> paths = new HashSet<>();

    void add(@NotNull TreeNode node) {
        final Path path = pathOf(node);
        final Path name = path.getFileName();
        if (name == null) {
            return;
        }
        final String key = Normalizer.normalize(name.toString(), Normalizer.Form.NFC);
        final TreeNode other = seen.computeIfAbsent(path.getParent(), dir -> new HashMap<>()).putIfAbsent(key, node);
        if (other != null && !pathOf(other).getFileName().equals(name)) {
            paths.add(other.getRepoPath());
            paths.add(node.getRepoPath());
        }
    }

    private static Path pathOf(TreeNode node) {
        return node instanceof FileStatus file ? file.getPath() : ((DirectoryNode) node).getPath();
    }

    /** The paths of both nodes of every clash. */
    @NotNull Set<RepoPath> getPaths() {
        return paths;
    }
}

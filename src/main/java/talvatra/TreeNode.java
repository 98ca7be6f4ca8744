package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * An item met by a working-copy walk, known by its path relative to the walked root.
 */
public interface TreeNode {
    @NotNull RepoPath getRepoPath();
}

package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A directory of the remote-state tree with the directories and files below it.
 */
public final class RemoteNode extends RemoteEntry {
    private final SvnNode node;
    private final List<RemoteEntry> children = new ArrayList<>();

    private RemoteNode(@NotNull SvnNode node, @NotNull RemoteStateInfo info) {
        super(node.getTarget(), info);
        this.node = node;
    }

    /** The directory node as a tree row, or null while its remote state has not been read. */
    public static @Nullable RemoteNode createFromNode(@NotNull SvnNode node) {
        final RemoteStateInfo info = node.getRemoteStateInfo();
        return info != null ? new RemoteNode(node, info) : null;
    }

    public @NotNull SvnNode getSvnNode() {
        return node;
    }

    public synchronized void addChild(@NotNull RemoteEntry child) {
        children.add(child);
    }

    public synchronized @NotNull List<RemoteNode> getDirectories() {
        final List<RemoteNode> result = new ArrayList<>();
        for (RemoteEntry child : children) {
            if (child instanceof RemoteNode) {
                result.add((RemoteNode) child);
            }
        }
        return result;
    }

    public synchronized @NotNull List<RemoteEntry> getChildren() {
        return new ArrayList<>(children);
    }
}

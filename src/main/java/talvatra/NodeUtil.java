package talvatra;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for selected working-copy items.
 */
public final class NodeUtil {
    private NodeUtil() {
    }

    /** The local paths of the items (SvnNodes), files and/or directories as asked, sorted. */
    @NotNull
    public static List<Path> collectPaths(@NotNull Set items, boolean directoriesOnly, boolean withFiles) {
        final List<Path> result = new ArrayList<>();
        for (Object item : items) {
            final SvnNode node = (SvnNode) item;
            if (node.isFile() ? withFiles && !directoriesOnly : true) {
                result.add(node.getTarget().getPath());
            }
        }
        result.sort(null);
        return result;
    }

    /** The entries as items. */
    @NotNull
    public static List<Item> getItems(@NotNull java.util.Collection entries) {
        return new ArrayList<>((java.util.Collection<Item>) entries);
    }

    /**
     * The items' targets; with descendants also those of the model nodes below them; with topmost
     * only, targets lying below another of the targets are left out.
     */
    @NotNull
    public static List<SvnTarget> getTargets(@NotNull List items, boolean descendants, boolean topmostOnly) {
        final List<SvnTarget> targets = new ArrayList<>();
        for (Item item : (List<Item>) items) {
            targets.add(item.getTarget());
            if (descendants && item instanceof SvnNode node) {
                for (SvnNode other : node.getTree().getNodes()) {
                    if (other.getPath().startsWith(node.getPath()) && !other.getPath().equals(node.getPath())) {
                        targets.add(other.getTarget());
                    }
                }
            }
        }
        if (topmostOnly) {
            targets.removeIf(target -> targets.stream().anyMatch(other -> other.isAncestorOf(target, false)));
        }
        return targets;
    }

    /** The first of the items in iteration order; null for none. */
    @org.jetbrains.annotations.Nullable
    public static Object firstOf(@NotNull Set items) {
        return items.isEmpty() ? null : items.iterator().next();
    }
}

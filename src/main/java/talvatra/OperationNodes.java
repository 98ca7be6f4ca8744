package talvatra;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * The items a {@link TreeOperation} acts on, as nodes of the working-copy model.
 */
public final class OperationNodes {
    private final List<Item> nodes;

    public OperationNodes(@NotNull List<? extends Item> nodes) {
        this.nodes = List.copyOf(nodes);
    }

    public boolean anyMatch(@NotNull Predicate<Item> condition) {
        return nodes.stream().anyMatch(condition);
    }

    @NotNull
    public List<Item> getNodes() {
        return nodes;
    }

    public int getCount() {
        return nodes.size();
    }

    public boolean isTwoEntries() {
        return nodes.size() == 2;
    }

    /** The target of a pair: its second item; null without one. */
    @org.jetbrains.annotations.Nullable
    public Entry getTarget() {
        return nodes.size() >= 2 && nodes.get(1) instanceof Entry entry ? entry : null;
    }

    /** The first item, which decides the kind of the selection; null when there is none. */
    @org.jetbrains.annotations.Nullable
    public SvnNode getPrimary() {
        return !nodes.isEmpty() && nodes.get(0) instanceof SvnNode node ? node : null;
    }

    /** True when the primary item is a directory. */
    public boolean isDirectory() {
        return getPrimary() != null && getPrimary().isDirectory();
    }

}

/*
 * Name column for file nodes: it supplies the text, the status icon and the ordering of FileNode
 * rows. The Object overloads cast to FileNode and delegate to the typed methods, so any other row
 * type raises ClassCastException.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public final class NodeComparator extends ColumnComparator {
    /**
     * Computed once when the class is initialised and passed to the superclass as the column id.
     */
    public static final String columnId = Labels.nameColumnTitle();

    public NodeComparator() {
        super(columnId);
    }

    public Badge getIcon(@NotNull FileNode node) {
        if (node == null) {
            throwNullArgumentException(0);
        }
        // The icon follows the node's kind through NodeIcons.getStatusIcon, so a null kind gets
        // the NONE status icon.
        return NodeIcons.getStatusIcon(node.getKind()).getIcon();
    }

    public String getText(@NotNull FileNode node) {
        if (node == null) {
            throwNullArgumentException(1);
        }
        return node.getName();
    }

    public int compareNodes(@NotNull FileNode node1, @NotNull FileNode node2, boolean ascending) {
        if (node1 == null) {
            throwNullArgumentException(2);
        }
        if (node2 == null) {
            throwNullArgumentException(3);
        }
        // Compares by name. Comparators.applyOrder applies the direction.
        int compare = Names.compareNames(node1.getName(), node2.getName());
        return Comparators.applyOrder(compare, ascending);
    }

    @Override
    public String getText(@NotNull Object node) {
        return getText((FileNode)node);
    }

    @Override
    public Badge getIcon(@NotNull Object node) {
        return getIcon((FileNode)node);
    }

    @Override
    public int compareNodes(@NotNull Object o1, @NotNull Object o2, boolean ascending) {
        return compareNodes((FileNode)o1, (FileNode)o2, ascending);
    }

    // Implicit null checks (@NotNull).
    private static void throwNullArgumentException(int argument) {
        // Code 3 gets its own message text; every other code uses the default.
        Object[] args = new Object[1];
        switch (argument) {
            default:
                args[0] = "0";
                break;
            case 3:
                args[0] = "1";
                break;
        }
        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}

package talvatra;

import java.util.List;

/**
 * Gives the child nodes of a tree node.
 */
public interface ChildrenSource {
    List getChildren(Object parent);
}

/*
 * Adapts the untyped ChildrenSource lookup to SvnNode: getChildren casts its argument to SvnNode
 * and returns that node's own child list.
 */
package talvatra;

import java.util.List;

public class ChildrenProvider implements ChildrenSource {

  public ChildrenProvider() {
    super();
  }

  public List childrenOf(SvnNode parent) {
    return parent.getChildren();
  }

  @Override
  @SuppressWarnings("unchecked") public List getChildren(Object parent) {
    return childrenOf((SvnNode)parent);
  }

}

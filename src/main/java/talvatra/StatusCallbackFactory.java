package talvatra;

import org.apache.subversion.javahl.callback.StatusCallback;

/**
 * Builds a JavaHL StatusCallback from a case-change tracker and a node factory.
 */
public interface StatusCallbackFactory {
  /** Records each status of an item inside the node factory's working copy (but its root) with the tracker. */
  StatusCallbackFactory DEFAULT = (tracker, nodeFactory) -> (path, status) -> {
    final ChangeRef ref = status != null ? nodeFactory.findNode(java.nio.file.Path.of(status.getPath()), NodeKind.of(status.getNodeKind())) : null;
    if (ref != null && !ref.getTarget().isRoot()) {
      tracker.recordStatus(ref.getTarget(), status);
    }
  };

  StatusCallback create(CaseChangeTracker caseChangeTracker, NodeFactory nodeFactory);
}

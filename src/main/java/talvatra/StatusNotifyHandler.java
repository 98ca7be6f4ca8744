/*
 * Turns Subversion client notifications into calls on a ChangeListener for the working copy node
 * each notification names. Notifications for unknown nodes, and for update start, update
 * completion and externals, are dropped. A node's original is reported as removed first. Then, if
 * the node exists, the action decides between onAdded and onRemoved.
 */
package talvatra;

import com.miratra.q.io.FileUtil;

import org.apache.subversion.javahl.ClientNotifyInformation;

final class StatusNotifyHandler extends ClientNotifyAdapter {
  private final ChangeListener listener;
  private final NodeFactory workingCopy;
  private final ActionContext context;

  public StatusNotifyHandler(ChangeListener listener, NodeFactory workingCopy, ActionContext context) {
    this.listener = listener;
    this.workingCopy = workingCopy;
    this.context = context;
  }

  @Override
  public void onNotify(ClientNotifyInformation info) {
    final ChangeRef node = workingCopy.findNode(FileUtil.toPath(info.getPath()), NodeKind.of(info.getKind()));
    if (node == null) {
      return;
    }

    final ClientNotifyInformation.Action action = info.getAction();
    if (action == ClientNotifyInformation.Action.update_external
            || action == ClientNotifyInformation.Action.update_completed
            || action == ClientNotifyInformation.Action.update_started) {
      return;
    }

    final ChangeRef original = node.getOriginal(false);
    if (original != null) {
      listener.onRemoved(original.getTarget());
    }

    // A node that no longer exists gets no call beyond the removal of its original.
    if (node.exists()) {
      // Copies, deletes, reverts and the commit actions listed here are all reported through
      // onAdded.
      if (action == ClientNotifyInformation.Action.copy
              || action == ClientNotifyInformation.Action.commit_added
              || action == ClientNotifyInformation.Action.commit_copied
              || action == ClientNotifyInformation.Action.commit_copied_replaced
              || action == ClientNotifyInformation.Action.commit_deleted
              || action == ClientNotifyInformation.Action.delete) {
        listener.onAdded(node.getTarget());
      } else if (action == ClientNotifyInformation.Action.revert) {
        listener.onAdded(node.getTarget());
      } else if (action == ClientNotifyInformation.Action.property_added
              || action == ClientNotifyInformation.Action.property_deleted
              || action == ClientNotifyInformation.Action.property_modified) {
        final String propertyName = info.getPropName();
        // Changes to svn:externals or svn:ignore are reported as added, and any other property
        // change as removed.
        if ("svn:externals".equals(propertyName) || "svn:ignore".equals(propertyName)) {
          listener.onAdded(node.getTarget());
        } else {
          listener.onRemoved(node.getTarget());
        }
      } else {
        // Every other action reports the node through onRemoved.
        listener.onRemoved(node.getTarget());
      }
    }
  }
}

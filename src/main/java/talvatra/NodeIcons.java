/*
 * Maps a node's change kind to the icons shown for it, with one mapping for status icons and one
 * for badge icons.
 */
package talvatra;

public final class NodeIcons {
    public static StatusIcon getStatusIcon(NodeKind kind) {
        if (kind == NodeKind.ADDED) {
            return StatusIcon.ADDED;
        }
        if (kind == NodeKind.DELETED) {
            return StatusIcon.DELETED;
        }
        if (kind == NodeKind.MODIFIED) {
            return StatusIcon.MODIFIED;
        }
        if (kind == NodeKind.REPLACED) {
            return StatusIcon.REPLACED;
        } else {
            // UNVERSIONED, null and any kind not tested above all fall through to NONE here.
            return StatusIcon.NONE;
        }
    }

    public static BadgeIcon getBadgeIcon(NodeKind kind) {
        if (kind == NodeKind.UNVERSIONED) {
            return BadgeIcon.UNVERSIONED;
        }
        if (kind == NodeKind.ADDED) {
            return BadgeIcon.ADDED;
        }
        if (kind == NodeKind.DELETED) {
            return BadgeIcon.DELETED;
        }
        if (kind == NodeKind.MODIFIED) {
            return BadgeIcon.MODIFIED;
        }
        if (kind == NodeKind.REPLACED) {
            return BadgeIcon.REPLACED;
        }
        // Unlike getStatusIcon, this method handles UNVERSIONED and asserts that only a null kind
        // reaches NONE.
        Assertions.check(kind == null);
        return BadgeIcon.NONE;
    }
}

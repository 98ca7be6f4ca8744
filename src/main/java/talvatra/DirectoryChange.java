/*
 * Classifies a directory node from its javahl Status when one exists, else from its Info schedule,
 * and calls it UNVERSIONED when the node has neither.
 */
package talvatra;

import org.apache.subversion.javahl.types.Info;
import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;

/**
 * What changed on a directory met by a commit walk (its own node, not its content).
 */
public enum DirectoryChange {
    UNCHANGED, MODIFIED, PROPERTIES_MODIFIED, REPLACED, CONFLICTED, DELETED, CREATED, MISSING, UNVERSIONED;

    /** From the node's status record, else from its info schedule. */
    public static @NotNull DirectoryChange of(@NotNull DirectoryNode node) {
        final Status status = node.getStatus();
        if (status == null) {
            final Info info = node.getInfo();
            if (info == null) {
                return UNVERSIONED;
            }
            // Without a status, only add, delete and replace schedules count as changes.
            return switch (info.getSchedule()) {
                case add -> CREATED;
                case delete -> DELETED;
                case replace -> REPLACED;
                default -> UNCHANGED;
            };
        }
        // A conflict outranks every node status, including added or deleted.
        if (status.isConflicted()) {
            return CONFLICTED;
        }
        final boolean properties = status.getPropStatus() == Status.Kind.modified;
        return switch (status.getNodeStatus()) {
            case added -> CREATED;
            case deleted -> DELETED;
            case replaced -> REPLACED;
            case conflicted -> CONFLICTED;
            case missing, incomplete -> MISSING;
            case unversioned, none, ignored, obstructed -> UNVERSIONED;
            // A modified node counts as properties-only only when its properties changed and its
            // text did not.
            case modified -> properties && status.getTextStatus() != Status.Kind.modified ? PROPERTIES_MODIFIED : MODIFIED;
            // Any other node status, such as normal, is UNCHANGED unless its properties were
            // modified.
            default -> properties ? PROPERTIES_MODIFIED : UNCHANGED;
        };
    }
}

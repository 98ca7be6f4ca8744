package talvatra;

import org.apache.subversion.javahl.types.Info;
import org.apache.subversion.javahl.types.Status;

/**
 * The status of a node in the working-copy model; DIRECTORY is an unchanged versioned directory.
 */
public enum NodeStatus {
    NORMAL, DIRECTORY, ADDED, DELETED, REPLACED, MODIFIED, MISSING, CONFLICTED, OBSTRUCTED, EXTERNAL, INCOMPLETE, IGNORED, UNVERSIONED, ABSENT;

    /** The status an info record implies (from its schedule and kind); no record means unversioned. */
    public static NodeStatus fromInfo(DirectoryNode node) {
        final Info info = node.getInfo();
        if (info == null) {
            return node.getStatus() != null ? of(node.getStatus()) : UNVERSIONED;
        }
        if (info.getSchedule() == Info.ScheduleKind.add) {
            return ADDED;
        }
        if (info.getSchedule() == Info.ScheduleKind.delete) {
            return DELETED;
        }
        if (info.getSchedule() == Info.ScheduleKind.replace) {
            return REPLACED;
        }
        return info.getKind() == org.apache.subversion.javahl.types.NodeKind.dir ? DIRECTORY : NORMAL;
    }

    /** The node status of a javahl status record. */
    public static NodeStatus of(Status status) {
        final Status.Kind kind = status.getNodeStatus();
        if (kind == null) {
            return ABSENT;
        }
        return switch (kind) {
            case none -> ABSENT;
            case unversioned -> UNVERSIONED;
            case ignored -> IGNORED;
            case added -> ADDED;
            case deleted -> DELETED;
            case replaced -> REPLACED;
            case modified -> MODIFIED;
            case missing -> MISSING;
            case conflicted -> CONFLICTED;
            case obstructed -> OBSTRUCTED;
            case external -> EXTERNAL;
            case incomplete -> INCOMPLETE;
            default -> status.getNodeKind() == org.apache.subversion.javahl.types.NodeKind.dir ? DIRECTORY : NORMAL;
        };
    }
}

package talvatra;

import java.util.EnumSet;
import java.util.Set;

import org.apache.subversion.javahl.types.Status;

/**
 * The status of a file as the change views show it.
 */
public enum StatusKind {
    UNCHANGED, MODIFIED, ADDED, REMOVED, REPLACED, MISSING, CONFLICTED, UNVERSIONED, IGNORED;

    /** Statuses of files that are not under version control. */
    public static final Set<StatusKind> IGNORED_STATUSES = EnumSet.of(IGNORED, UNVERSIONED);

    public static StatusKind of(FileStatus file) {
        return of(file.getStatus());
    }

    /** The kind of a javahl status record; property-only changes count as MODIFIED. */
    public static StatusKind of(Status status) {
        final Status.Kind kind = status.getNodeStatus();
        if (kind == null) {
            return UNVERSIONED;
        }
        return switch (kind) {
            case added -> ADDED;
            case deleted -> REMOVED;
            case replaced -> REPLACED;
            case missing, incomplete -> MISSING;
            case conflicted -> CONFLICTED;
            case unversioned, none, obstructed -> UNVERSIONED;
            case ignored -> IGNORED;
            case modified, merged -> MODIFIED;
            default -> UNCHANGED;
        };
    }
}

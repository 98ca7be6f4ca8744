package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * The icon of a change (added, deleted, modified, replaced), from the commit-changes strip.
 */
public enum StatusIcon {
    ADDED, DELETED, MODIFIED, REPLACED, NONE;

    /** The image of this change, null for NONE. */
    public @Nullable Badge getIcon() {
        return switch (this) {
            case ADDED -> ChangeKind.ADD.getIcon();
            case DELETED -> ChangeKind.REMOVE.getIcon();
            case MODIFIED -> ChangeKind.MODIFY.getIcon();
            case REPLACED -> ChangeKind.REPLACE.getIcon();
            case NONE -> null;
        };
    }

}

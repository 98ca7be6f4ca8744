package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * The small overlay icon of a change; unversioned items have their own.
 */
public enum BadgeIcon {
    UNVERSIONED, ADDED, DELETED, MODIFIED, REPLACED, NONE;

    public @Nullable Badge getIcon() {
        if (this == UNVERSIONED) {
            final ToolbarIcon icon = com.miratra.talvatra.ResourceIcons.getSmallViewUnversionedButton();
            return icon != null ? icon.getImage() : null;
        }
        return this == NONE ? null : StatusIcon.valueOf(name()).getIcon();
    }
}

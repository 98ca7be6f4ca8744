package talvatra;

import com.miratra.talvatra.ResourceIcons;

/**
 * Icons of grouping rows: GROUP for a group of revisions.
 */
public enum GroupIcons {
    GROUP;

    public Badge getIcon() {
        return ResourceIcons.getChangesetsIcon().getIcon(0, 0);
    }
}

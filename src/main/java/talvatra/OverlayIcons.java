package talvatra;

import com.miratra.talvatra.ResourceIcons;

/**
 * The badge drawn over an icon to mark it (flagged entries).
 */
public final class OverlayIcons {
    private OverlayIcons() {
    }

    public static Badge getOverlay() {
        return ResourceIcons.getOutputWarningBadge();
    }
}

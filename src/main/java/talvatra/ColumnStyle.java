/*
 * Base for columns that may draw a layered icon beside their text. The constructor builds one icon
 * with a base layer and an overlay badge layer. getDetails then resets those same layers for each
 * row and returns the one shared icon, so a caller sees the state set for the row it asked about
 * last.
 */
package talvatra;

import com.miratra.talvatra.ResourceIcons;
import org.jetbrains.annotations.NotNull;

public abstract class ColumnStyle
extends UpdateDetailsRenderer {
    private final Badge defaultIcon;
    private final Badge alternateIcon;
    private final LayeredIcon icon;
    private final IconLayer iconLayer;
    private final IconLayer badgeLayer;

    protected ColumnStyle(ColumnContext columnContext, boolean withIcon, int scale) {
        super(columnContext);
        this.defaultIcon = ResourceIcons.getTransactionsIcon().getIcon(0, 0);
        this.alternateIcon = ResourceIcons.getTransactionsIcon().getIcon(0, 1);
        // Without withIcon, all three icon fields stay null, and getDetails returns null for every
        // row.
        if (withIcon) {
            this.icon = LayeredIcon.create(this.defaultIcon, 6 * scale, 0);
            this.iconLayer = this.icon.addLayer();
            this.badgeLayer = this.icon.addLayer();
            this.iconLayer.setIcon(this.defaultIcon);
            this.badgeLayer.setIcon(OverlayIcons.getOverlay());
            // The badge is shifted by 12 times scale horizontally, for example 24 at scale 2, with
            // no vertical shift.
            this.badgeLayer.setOffset(12 * scale, 0 * scale);
        } else {
            this.icon = null;
            this.iconLayer = null;
            this.badgeLayer = null;
        }
    }

    @Override
    public final Badge getDetails(@NotNull TreeRow row, @NotNull CellContext cellContext) {
        if (this.icon == null) {
            return null;
        }
        TransactionEntry transactionEntry = (TransactionEntry)row.getValue();
        RevisionKind revisionKind = this.policy.getKind(transactionEntry);
        // A highlighted entry swaps in the alternate base icon, and only a flagged entry shows the
        // badge.
        this.iconLayer.setIcon(revisionKind == RevisionKind.HIGHLIGHTED ? this.alternateIcon : this.defaultIcon);
        this.badgeLayer.setVisible(revisionKind == RevisionKind.FLAGGED);
        return this.icon;
    }
}

/*
 * Renders revision tree rows whose value is an update description, a revision group, a path item
 * or a plain string. styleFor picks an icon for each kind and puts it into one shared layered
 * icon. The badge layer of that icon marks groups that hold a flagged entry. writeDetails writes
 * the row text, and for a group it first lets three texters pick a style by searching the group's
 * entries and subgroups. writeCell adds an update's custom message, if there is one.
 */
package talvatra;

import java.util.Arrays;
import java.util.List;

import com.miratra.talvatra.ResourceIcons;
import com.miratra.talvatra.TextStyles;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevisionTreeRenderer
extends TreeRendererBase<TreeRow> {
    private final ColumnContext context;
    private final LayeredIcon icon;
    private final IconLayer iconLayer;
    private final IconLayer badgeLayer;
    private final TransactionTexter highlightTexter;
    private final TransactionTexter irrelevantTexter;
    private final TransactionTexter relevanceTexter;

    public RevisionTreeRenderer(@NotNull ColumnContext columnContext, int scale) {
        this.context = columnContext;
        // The texters are built from the constructor's context, and writeDetails tries them in the
        // order highlight, relevance, irrelevant.
        this.highlightTexter = RevisionTreeRenderer.createHighlightTexter(columnContext);
        this.irrelevantTexter = RevisionTreeRenderer.createIrrelevantTexter(columnContext);
        this.relevanceTexter = RevisionTreeRenderer.createRelevanceTexter(columnContext);
        // One icon instance is reused for every row. Its badge layer holds the overlay, shifted 12
        // times scale horizontally.
        this.icon = LayeredIcon.create(ResourceIcons.getTransactionsIcon().getIcon(0, 0), 6 * scale, 0);
        this.iconLayer = this.icon.addLayer();
        this.badgeLayer = this.icon.addLayer();
        this.badgeLayer.setIcon(OverlayIcons.getOverlay());
        this.badgeLayer.setOffset(12 * scale, 0 * scale);
    }

    @Override
    @Nullable
    public Badge styleFor(@NotNull TreeRow row, @NotNull CellContext cellContext) {
        Object value = row.getValue();
        // Hiding the badge first also covers values that match no kind and return null, so the
        // previous row's badge does not remain on the shared icon.
        this.badgeLayer.setVisible(false);
        if (value instanceof UpdateDescription) {
            if (((UpdateDescription)value).hasCustomMessage()) {
                return this.withIcon(ResourceIcons.getRepositoryRootErrorButton().getImage(), false);
            }
            return this.withIcon(ResourceIcons.getRepositoryRootButton().getImage(), false);
        }
        if (value instanceof RevisionGroup) {
            // The group shows the badge when it or any nested subgroup holds a flagged entry.
            return this.withIcon(GroupIcons.GROUP.getIcon(), this.containsFlagged((RevisionGroup)value));
        }
        if (value instanceof PathItem) {
            PathItem pathItem = (PathItem)value;
            // Badge mode selects the status badge icon, and any other mode selects the plain
            // status icon; both are chosen by the item's status.
            Badge badge = pathItem.getIconMode() == IconMode.BADGE ? NodeIcons.getBadgeIcon(pathItem.getStatus()).getIcon() : NodeIcons.getStatusIcon(pathItem.getStatus()).getIcon();
            return this.withIcon(badge, false);
        }
        if (value instanceof String) {
            return this.withIcon(ResourceIcons.getOutputWarningBadge(), false);
        }
        return null;
    }

    @Override
    public void writeDetails(@NotNull TreeRow row, @NotNull CellContext cellContext, @NotNull DescriptionBuilder descriptionBuilder) {
        Object value = row.getValue();
        if (value instanceof UpdateDescription) {
            ((UpdateDescription)value).getMessage().writeTo(descriptionBuilder);
            return;
        }
        if (value instanceof RevisionGroup) {
            RevisionGroup revisionGroup = (RevisionGroup)value;
            // The first texter that applies to any entry of the group decides the group's style.
            RevisionTreeRenderer.applyFirstMatching(revisionGroup, descriptionBuilder, Arrays.asList(this.highlightTexter, this.relevanceTexter, this.irrelevantTexter));
            // The noun is plural unless the count is exactly 1. A group "x" with 0 revisions reads
            // "x (0 revisions)", and one with 1 reads "x (1 revision)".
            long revisionCount = revisionGroup.getRevisionCount();
            String countText = revisionCount + " " + (revisionCount != 1L ? "revisions" : "revision");
            String text = revisionGroup.getName() + " (" + countText + ")";
            new TextMessage(text).writeTo(descriptionBuilder);
            return;
        }
        if (value instanceof PathItem) {
            PathItem pathItem = (PathItem)value;
            descriptionBuilder.append(RevisionTreeRenderer.getPathText(pathItem));
            return;
        }
        if (value instanceof String) {
            descriptionBuilder.append((String)value);
            return;
        }
    }

    @Override
    public void writeCell(@NotNull TreeRow row, @NotNull DescriptionBuilder descriptionBuilder) {
        Object value = row.getValue();
        // Only update descriptions that have a custom message add cell text; every other row
        // leaves the builder untouched.
        if (!(value instanceof UpdateDescription)) {
            return;
        }
        Message customMessage = ((UpdateDescription)value).getCustomMessage();
        if (customMessage == null) {
            return;
        }
        customMessage.writeTo(descriptionBuilder);
    }

    /**
     * Checks this group's entries first, then each child group recursively, and stops at the first
     * flagged entry. A tree with no entries yields false.
     */
    private boolean containsFlagged(@NotNull RevisionGroup revisionGroup) {
        for (TransactionEntry transactionEntry : revisionGroup.getEntries()) {
            if (this.context.getKind(transactionEntry) != RevisionKind.FLAGGED) continue;
            return true;
        }
        for (RevisionGroup childGroup : revisionGroup.getChildren()) {
            if (!this.containsFlagged(childGroup)) continue;
            return true;
        }
        return false;
    }

    @NotNull
    private Badge withIcon(@NotNull Badge badge, boolean showBadge) {
        this.iconLayer.setIcon(badge);
        this.badgeLayer.setVisible(showBadge);
        return this.icon;
    }

    /**
     * Stops after the first texter that matches some entry, and appends nothing if none matches.
     * For example, a group with a relevant entry but no highlighted one matches the relevance
     * texter, which appends no style, so the irrelevant texter is never tried.
     */
    private static void applyFirstMatching(@NotNull RevisionGroup revisionGroup, @NotNull DescriptionBuilder descriptionBuilder, @NotNull List<TransactionTexter> list) {
        for (TransactionTexter transactionTexter : list) {
            if (!RevisionTreeRenderer.applyTexter(revisionGroup, descriptionBuilder, transactionTexter)) continue;
            return;
        }
    }

    /**
     * Searches depth first, with entries before subgroups, and returns true at the first entry the
     * texter matches.
     */
    private static boolean applyTexter(@NotNull RevisionGroup revisionGroup, @NotNull DescriptionBuilder descriptionBuilder, @NotNull TransactionTexter transactionTexter) {
        for (TransactionEntry transactionEntry : revisionGroup.getEntries()) {
            if (!transactionTexter.updateTexterByTransactionRevision(descriptionBuilder, transactionEntry)) continue;
            return true;
        }
        for (RevisionGroup childGroup : revisionGroup.getChildren()) {
            if (!RevisionTreeRenderer.applyTexter(childGroup, descriptionBuilder, transactionTexter)) continue;
            return true;
        }
        return false;
    }

    @NotNull
    private static TransactionTexter createHighlightTexter(@NotNull ColumnContext columnContext) {
        return (descriptionBuilder, transactionEntry) -> {
            if (columnContext.getKind(transactionEntry) == RevisionKind.HIGHLIGHTED) {
                descriptionBuilder.append(TextStyles.HIGHLIGHTED);
                return true;
            }
            return false;
        };
    }

    private static TransactionTexter createIrrelevantTexter(@NotNull ColumnContext columnContext) {
        return (descriptionBuilder, transactionEntry) -> {
            // In group order, this texter runs only when no entry matched as highlighted or
            // relevant.
            if (!columnContext.isRelevant(transactionEntry)) {
                descriptionBuilder.append(TextStyles.IRRELEVANT);
                return true;
            }
            return false;
        };
    }

    private static TransactionTexter createRelevanceTexter(@NotNull ColumnContext columnContext) {
        // Matches any relevant entry without appending a style, which ends the group search with
        // no styling.
        return (descriptionBuilder, transactionEntry) -> columnContext.isRelevant(transactionEntry);
    }

    /**
     * Rooted items get a leading slash: an empty rooted path gives "/", and a non-empty one gives
     * "/" plus its text. Unrooted items give the path text alone.
     */
    private static String getPathText(PathItem pathItem) {
        MergeInfoPath mergeInfoPath = pathItem.getPath();
        if (pathItem.isRooted()) {
            return mergeInfoPath.isEmpty() ? "/" : "/" + PathUtil.toPath(mergeInfoPath);
        }
        return PathUtil.toPath(mergeInfoPath);
    }
}

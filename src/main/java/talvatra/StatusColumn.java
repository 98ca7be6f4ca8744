package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Whether a row's target holds the source's content unchanged or modified.
 */
final class StatusColumn extends LabelProvider<FilePairRow> {
    StatusColumn() {
        super("Content");
    }

    @Override
    public String getText(@NotNull FilePairRow row) {
        return row.getSelected().getSimilarity() >= 0.9999 ? "unchanged" : "modified";
    }
}

/*
 * Shows each definition's local path as text in the column keyed "Path".
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The Path column of the svn:externals table.
 */
final class ExternalsPathColumn extends LabelProvider<ExternalDefinition> {
    /**
     * Column key, also used as the column label.
     */
    static final String KEY = "Path";

    ExternalsPathColumn() {
        super(KEY);
    }

    @Override
    @NotNull
    public String getText(@NotNull ExternalDefinition row) {
        return row.getPath();
    }
}

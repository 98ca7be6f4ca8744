/*
 * Shows each definition's URL text, as written, in the column keyed "URL".
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The Url column of the svn:externals table.
 */
final class ExternalsUrlColumn extends LabelProvider<ExternalDefinition> {
    static final String KEY = "URL";

    ExternalsUrlColumn() {
        super(KEY);
    }

    @Override
    @NotNull
    public String getText(@NotNull ExternalDefinition row) {
        return row.getUrl();
    }
}

package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The path of a move pair's source.
 */
final class SourcePathColumn extends LabelProvider<MovePair> {
    SourcePathColumn() {
        super("Source Path");
    }

    @Override
    public String getText(@NotNull MovePair row) {
        return row.getSource().getDisplayPath();
    }
}

package talvatra;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The kind of a row's suggested change: move (same name), rename (same directory) or both.
 */
final class MatchColumn extends LabelProvider<FilePairRow> {
    MatchColumn() {
        super("Kind");
    }

    @Override
    public String getText(@NotNull FilePairRow row) {
        final MovePair pair = row.getSelected();
        if (Objects.equals(pair.getSource().getName(), pair.getTarget().getName())) {
            return "move";
        }
        return Objects.equals(pair.getSource().getParent(true), pair.getTarget().getParent(true)) ? "rename" : "move and rename";
    }
}

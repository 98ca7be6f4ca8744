package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A computed line diff: its differing runs and the changed character ranges inside their lines.
 */
public record DiffResult(@NotNull List<MatchBlock> blocks, @Nullable ListFiller inlineChanges) {
    public List<MatchBlock> getBlocks() {
        return blocks;
    }

    public ListFiller getInlineChanges() {
        return inlineChanges;
    }
}

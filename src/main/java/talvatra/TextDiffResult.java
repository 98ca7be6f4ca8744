/*
 * Holds the outcome of a two-sided text comparison: both line lists, the change list, the conflict
 * markers and a content state for each side. Line lists are returned as read-only copies.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextDiffResult {
    /**
     * No lines, changes or markers, both states NONE and not staged; used when there is nothing to
     * compare.
     */
    public static final TextDiffResult EMPTY = new TextDiffResult(null, null, null, null, null, ContentState.NONE, ContentState.NONE, false);

    public TextDiffResult(@Nullable Object targetData, @Nullable LineList oldLineList, @Nullable LineList newLineList, @Nullable List changes, @Nullable ConflictMarkers conflictInfo, @NotNull ContentState oldState, @NotNull ContentState newState,
                          boolean staged) {
        data = targetData;
        this.oldLines = oldLineList;
        this.newLines = newLineList;
        this.changes = changes;
        this.conflictInfo = conflictInfo;
        this.oldState = oldState;
        this.newState = newState;
        // The staged flag is stored as changed.
        changed = staged;
    }

    @Nullable
    public List getOldLineList() {
        return toUnmodifiableList(oldLines);
    }

    @Nullable
    public List getNewLineList() {
        return toUnmodifiableList(newLines);
    }

    @Nullable
    public List getChanges() {
        return changes;
    }

    @Nullable
    public ConflictMarkers getConflicts() {
        return conflictInfo;
    }

    public ContentState getOldState() {
        return oldState;
    }

    public ContentState getNewState() {
        return newState;
    }

    @Nullable
    private List toUnmodifiableList(@Nullable LineList lines) {
        if (lines == null) {
            return null;
        }
        final List list = new ArrayList(lines.size());
        for (int index = 0; index < lines.size(); ++index) {
            list.add(lines.get(index));
        }
        return Collections.unmodifiableList(list);
    }

    private final ConflictMarkers conflictInfo;
    private final LineList oldLines;
    private final ContentState oldState;
    private final LineList newLines;
    private final ContentState newState;
    private final List changes;
    private final boolean changed;
    private final Object data;
}

package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The revisions selected in a revision list (log), which the revision actions act on. The three
 * flags of getItems filter the selected items; the list that implements this decides their meaning.
 */
public interface FileSelection {
    boolean isEmpty();

    @NotNull
    List getItems(boolean first);

    @NotNull
    List getItems(boolean first, boolean second, boolean third);

    @NotNull
    List getRevisions(boolean first);

    /** Where the item lies (path and revision), or null when unknown. */
    @Nullable
    PathRevision getPathRevision(@NotNull RevisionRef item);

    @Nullable
    NodeInfo getNodeInfo(@NotNull RevisionRef item);

    /** A new context for running SVN operations on the selection; the caller closes it. */
    @NotNull
    ActionContext createSvnEnvironment();

    /** What the revision actions run with; by default that of the active window. */
    @NotNull
    default SelectionInfo getSelectionInfo() {
        return SelectionInfo.of(this::createSvnEnvironment);
    }
}

/*
 * Holds the two snapshots of a compare together with the files they came from, whether each side
 * may be edited, optional file info and a modification stamp, all fixed at construction. Identity
 * for reuse is matches, which looks only at the id and the two files, so a refreshed input with
 * new contents still counts as the same compare. The text getters rebuild each side's full text
 * from its snapshot lines and report a missing side as null, while isBinary is true when either
 * snapshot is binary.
 */
package talvatra;

import com.miratra.q.io.FileEntry;
import com.miratra.q.io.FileInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two sides a compare reads: their lines, files, titles and whether each can be edited.
 */
public final class DiffInput {
    public final FileEntry leftFile;
    public final FileEntry rightFile;
    public final boolean leftEditable;
    public final boolean rightEditable;
    public final long modificationStamp;
    public final FileInfo leftInfo;
    public final FileInfo rightInfo;
    /** Why the sides cannot be edited, or null. */
    public final String disabledReason;
    /**
     * The snapshots are reached through getLeft and getRight; getOldText and getNewText read their
     * lines and status directly.
     */
    private final SideSnapshot left;
    private final SideSnapshot right;
    private final String id;

    public DiffInput(@NotNull String id, @NotNull SideSnapshot left, @NotNull SideSnapshot right, @NotNull FileEntry leftFile, @NotNull FileEntry rightFile, boolean leftEditable, boolean rightEditable,
                     @Nullable FileInfo leftInfo, @Nullable FileInfo rightInfo, @Nullable String disabledReason, long modificationStamp) {
        this.id = id;
        this.left = left;
        this.right = right;
        this.leftFile = leftFile;
        this.rightFile = rightFile;
        this.leftEditable = leftEditable;
        this.rightEditable = rightEditable;
        this.leftInfo = leftInfo;
        this.rightInfo = rightInfo;
        this.disabledReason = disabledReason;
        this.modificationStamp = modificationStamp;
    }

    public SideSnapshot getLeft() {
        return left;
    }

    public SideSnapshot getRight() {
        return right;
    }

    public String getId() {
        return id;
    }

    /** Same compare (id and files), whatever the contents. */
    public boolean matches(@NotNull DiffInput other) {
        return id.equals(other.id) && leftFile.equals(other.leftFile) && rightFile.equals(other.rightFile);
    }

    public boolean isBinary() {
        return left.isBinaryFile() || right.isBinaryFile();
    }

    /** The left text, null when that side does not exist. */
    public String getOldText() {
        // Lines are joined with nothing between them, so the result keeps whatever line endings
        // the snapshot lines carry.
        return left.getStatus() == SideStatus.MISSING ? null : String.join("", left.lines);
    }

    public String getNewText() {
        return right.getStatus() == SideStatus.MISSING ? null : String.join("", right.lines);
    }

    @Override
    public String toString() {
        return "DiffInput[" + id + "]";
    }
}

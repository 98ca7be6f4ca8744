/*
 * Runs an SVN merge of a single revision's change through the client, after checking that there is
 * a working-copy item to merge into.
 */
package talvatra;

import java.util.List;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Revision;
import org.apache.subversion.javahl.types.RevisionRange;
import org.jetbrains.annotations.NotNull;

/**
 * Merges the change of one revision (from the revision before it) of a source URL into the
 * working-copy item of the merge flags.
 */
final class MergeTask extends SvnOperation {
    private final RevisionLocation revision;
    private final RepositoryUrl source;
    private final RepositoryUrl subPath;
    private final boolean versioned;
    private final MergeFlags flags;

    /** subPath: the part of the repository the merge is about (shown in failures); selectionInfo: kept for callers. */
    MergeTask(@NotNull RevisionLocation revision, @NotNull RepositoryUrl source, @NotNull RepositoryUrl subPath, boolean versioned, SelectionInfo selectionInfo,
              @NotNull MergeFlags flags, @NotNull ActionContext env, @NotNull ClientContext context) {
        super(env, context);
        this.revision = revision;
        this.source = source;
        this.subPath = subPath;
        this.versioned = versioned;
        this.flags = flags;
    }

    @Override
    protected PropertyChange createResult(@NotNull OperationContext context, @NotNull Repository repository, @NotNull CancelCheck cancelCheck) {
        // Without a versioned item and a merge location there is nothing to merge into, so this
        // fails before calling the client.
        if (!versioned || flags.getLocation() == null) {
            throw new InvalidPathException("Nothing to merge: " + subPath + " at r" + revision.getRevision() + " has no working-copy item.");
        }
        final long rev = revision.getRevision();
        log.info("Merging r" + rev + " of " + source + " into " + flags.getLocation());
        try {
            // The range from rev-1 to rev is exactly the change rev made; e.g. r12 merges 11:12,
            // with peg revision 12. allowLocalChanges is passed as the force flag, and the merge
            // recurses with infinite depth.
            context.getClient().getClient().merge(source.toUrlString(), Revision.getInstance(rev),
                List.of(new RevisionRange(Revision.getInstance(rev - 1), Revision.getInstance(rev))), TargetFactory.create(flags.getLocation()),
                flags.allowLocalChanges(), Depth.infinity, false, false, false, true, false);
        } catch (ClientException e) {
            // Client failures are rethrown as InvalidPathException, the same type the guard above
            // uses.
            throw new InvalidPathException(e);
        }
        // A merge yields no property change, so the result is null.
        return null;
    }
}

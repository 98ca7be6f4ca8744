package talvatra;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;

/**
 * Turns what a commit walk takes in into commit operations: modified, added, deleted and
 * replaced items (with force also those in conflict, with showUnversioned also unversioned ones),
 * plus the added parents an added item cannot be committed without. The two halves of a
 * case-only rename that the tracker pairs (Windows, macOS) are left out, since SVN cannot commit
 * them before the file has its versioned name again (CaseChangeTracker.renameToCanonicalCase);
 * they count as related paths. unused and enabled steer the plan, not what is collected here.
 */
final class ChangeCollector implements TreeVisitor {
    private final OperationContext context;
    private final NodeFactory nodeFactory;
    private final boolean force;
    private final boolean enumerate;
    private final boolean showUnversioned;
    private final CaseChangeTracker tracker;
    private final Repository progress;
    private final Map<SvnTarget, Operation> changes = new LinkedHashMap<>();
    private final Set<SvnTarget> visitedDirectories = new LinkedHashSet<>();
    private final Set<SvnTarget> affectedPaths = new LinkedHashSet<>();
    private final Set<SvnTarget> relatedPaths = new LinkedHashSet<>();
    private final Set<SvnTarget> addedPaths = new LinkedHashSet<>();
    private final Set<SvnTarget> deletedPaths = new LinkedHashSet<>();
    /** Directories known not to be added, so added items below them ask no more. */
    private final Set<SvnTarget> notAdded = new java.util.HashSet<>();
    private int visited;

    /** enumerate reports each item walked to progress. */
    ChangeCollector(@NotNull OperationContext context, @NotNull NodeFactory nodeFactory, boolean force, boolean unused, boolean enumerate, boolean enabled,
                    boolean showUnversioned, @NotNull CaseChangeTracker tracker, @NotNull Repository progress) {
        this.context = context;
        this.nodeFactory = nodeFactory;
        this.force = force;
        this.enumerate = enumerate;
        this.showUnversioned = showUnversioned;
        this.tracker = tracker;
        this.progress = progress;
    }

    @Override
    public void visitFile(FileStatus file) {
        final ChangeRef ref = count(file.getPath(), NodeKind.FILE);
        if (ref != null) {
            take(ref, file.getStatus());
        }
    }

    @Override
    public void visitDirectory(DirectoryNode directory) {
        final ChangeRef ref = count(directory.getPath(), NodeKind.DIR);
        if (ref == null) {
            return;
        }
        visitedDirectories.add(ref.getTarget());
        final DirectoryChange change = DirectoryChange.of(directory);
        if (change == DirectoryChange.CREATED) {
            addedPaths.add(ref.getTarget());
        } else if (change == DirectoryChange.DELETED) {
            deletedPaths.add(ref.getTarget());
        }
        if (directory.getStatus() != null) {
            take(ref, directory.getStatus());
        }
    }

    private ChangeRef count(Path path, NodeKind kind) {
        if (enumerate) {
            progress.setText(path.toString());
            progress.report(++visited, 0);
        }
        return nodeFactory.findNode(path, kind);
    }

    private void take(ChangeRef ref, Status status) {
        final StatusKind kind = status.isConflicted() ? StatusKind.CONFLICTED : StatusKind.of(status);
        switch (kind) {
            case MODIFIED, ADDED, REMOVED, REPLACED -> {
                put(new ScheduledOperation(ref, kind == StatusKind.REMOVED ? OperationKind.DELETE : OperationKind.COMMIT, kind));
                if (kind == StatusKind.ADDED || kind == StatusKind.REPLACED) {
                    addParents(ref);
                }
            }
            case CONFLICTED -> {
                if (force) {
                    put(new ScheduledConflict(ref));
                }
            }
            case UNVERSIONED -> {
                if (showUnversioned) {
                    put(new ScheduledOperation(ref, OperationKind.COMMIT, StatusKind.UNVERSIONED));
                }
            }
            default -> {
            }
        }
    }

    private void put(Operation operation) {
        changes.put(operation.getRef().getTarget(), operation);
        affectedPaths.add(operation.getRef().getTarget());
    }

    /** The added (or replaced) directories above an added item, up to the first one that is not. */
    private void addParents(ChangeRef ref) {
        for (ChangeRef parent = ref.getParent(false); parent != null && !changes.containsKey(parent.getTarget()) && !notAdded.contains(parent.getTarget());
             parent = parent.getParent(false)) {
            final DirectoryNode info = SvnUtil.getInfo(parent.getTarget().getPath(), context);
            final ChangeRef node = nodeFactory.findNode(parent.getTarget().getPath(), NodeKind.DIR);
            if (info == null || !info.isAdded() || node == null) {
                notAdded.add(parent.getTarget());
                return;
            }
            put(new ScheduledOperation(node, OperationKind.COMMIT, DirectoryChange.of(info) == DirectoryChange.REPLACED ? StatusKind.REPLACED : StatusKind.ADDED));
            relatedPaths.add(node.getTarget());
            addedPaths.add(node.getTarget());
        }
    }

    /** The operations collected, without the halves of case-only renames. */
    @NotNull ChangeList getChanges() {
        final ChangeList result = new ChangeList();
        for (Operation operation : changes.values()) {
            final SvnTarget target = operation.getRef().getTarget();
            if (tracker.getMissingPaths().contains(target) || tracker.getUnversionedPaths().contains(target)) {
                relatedPaths.add(target);
            } else {
                result.add(operation);
            }
        }
        return result;
    }

    @NotNull Set<SvnTarget> getVisitedDirectories() {
        return visitedDirectories;
    }

    /** A directory with an svn:externals definition among those walked: its view changes with the commit too. */
    void addExternal(@NotNull ExternalInfo external) {
        final ChangeRef ref = nodeFactory.findNode(external.getDirectory(), NodeKind.DIR);
        if (ref != null) {
            affectedPaths.add(ref.getTarget());
        }
    }

    /** The items the commit changes, and the directories defining externals among those walked. */
    @NotNull Set<SvnTarget> getAffectedPaths() {
        return affectedPaths;
    }

    /** Added parents taken along, and the halves of case-only renames. */
    @NotNull Set<SvnTarget> getRelatedPaths() {
        return relatedPaths;
    }

    @NotNull Set<SvnTarget> getAddedPaths() {
        return addedPaths;
    }

    @NotNull Set<SvnTarget> getDeletedPaths() {
        return deletedPaths;
    }
}

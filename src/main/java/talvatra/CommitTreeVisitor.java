/*
 * Receives the callbacks of the walker that CommitPlan.visitNode starts for one directory. Each
 * file and directory is registered in the shared entries map under its parent and added to
 * pendingCollector. Only nodes the checker includes are forwarded to delegate, and included files
 * are also recorded in tracker. Entries to be walked deeper become PendingVisit objects in the
 * shared pendingVisits list, which CommitPlan's loop consumes after this walk ends.
 */
package talvatra;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class CommitTreeVisitor implements TreeVisitor
{
    final NodeFactory nodeFactory;
    final Map entries;
    final SvnTarget parentPath;
    final PathChecker checker;
    final PendingCollector pendingCollector;
    final TreeVisitor delegate;
    final CaseChangeTracker tracker;
    /**
     * When set, any entry the checker includes is queued for a deeper visit, not only entries
     * shouldDescend accepts.
     */
    final boolean followExternals;
    final RepoPath basePath;
    final PathSet targets;
    final List pendingVisits;
    final ProgressReporter progress;

    CommitTreeVisitor(NodeFactory nodeFactory, Map entries, SvnTarget parentPath, PathChecker checker, PendingCollector pendingCollector, TreeVisitor delegate, CaseChangeTracker tracker, boolean followExternals, RepoPath basePath, PathSet targets, List pendingVisits, ProgressReporter progress)
    {
        this.nodeFactory = nodeFactory;
        this.entries = entries;
        this.parentPath = parentPath;
        this.checker = checker;
        this.pendingCollector = pendingCollector;
        this.delegate = delegate;
        this.tracker = tracker;
        this.followExternals = followExternals;
        this.basePath = basePath;
        this.targets = targets;
        this.pendingVisits = pendingVisits;
        this.progress = progress;
    }

    @Override
    public void visitFile(FileStatus fileNode)
    {
        reportProgress();
        RepoPath repoPath = fileNode.getRepoPath();
        Path path = fileNode.getPath();
        SvnTarget target = nodeFactory.create(path, NodeKind.FILE).getTarget();
        // Registration and collection happen for every file, even one the checker then excludes.
        CommitPlan.registerChild(target, entries, parentPath, fileNode, checker);
        pendingCollector.add(fileNode);
        if (!checker.includes(repoPath, true))
            return;
        delegate.visitFile(fileNode);
        tracker.recordChange(target, fileNode);
    }

    @Override
    public void visitDirectory(DirectoryNode dirNode)
    {
        reportProgress();
        RepoPath repoPath = dirNode.getRepoPath();
        Path path = dirNode.getPath();
        SvnTarget target = nodeFactory.create(path, NodeKind.DIR).getTarget();
        // The directory's own PathEntries is created before registration, so its children, visited
        // later, find a parent record.
        entries.put(target, new PathEntries(dirNode));
        CommitPlan.registerChild(target, entries, parentPath, dirNode, checker);
        pendingCollector.add(dirNode);
        if (!checker.includes(repoPath, false))
            return;
        delegate.visitDirectory(dirNode);
    }

    @Override
    public void visitEntry(RepoPath repoPath)
    {
        reportProgress();
        // && binds tighter than ||: followExternals together with inclusion, or shouldDescend
        // alone, queues a visit.
        if (followExternals && checker.includes(repoPath, false) || checker.shouldDescend(repoPath))
        {
            // The child visit is rooted at this walk's basePath, so nested visits keep their full
            // repository path.
            RepoPath newRepoPath = basePath.resolve(repoPath);
            Set<RepoPath> paths = Collections.singleton(repoPath);
            // Keeps only the target entries that fall under this entry; when there are none, no
            // visit is queued.
            Set childPaths = PathSetEntry.partition(targets.getEntries(), paths, true).get(repoPath);
            if (childPaths.isEmpty())
                return;
            PathSet childTargets = PathSet.of(childPaths);
            PendingVisit pendingVisit = new PendingVisit(newRepoPath, childTargets);
            pendingVisits.add(pendingVisit);
        }
    }

    @Override
    public void visitSkipped(@NotNull RepoPath repoPath)
    {
        // Skipped entries are ignored apart from the null check.
        if (repoPath == null)
        {
            throwNullArgument(0);
        }
    }

    private void reportProgress()
    {
        progress.tick();
    }

    private static void throwNullArgument(int argIndex)
    {
        Object[] args = new Object[1];
        String message;
        switch (argIndex)
        {
        default:
            args[0] = "0";
            break;
        }

        message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}

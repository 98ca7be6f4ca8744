/*
 * Resolves each selected path to a node and asks CommitPlan for the operations under those targets
 * at the chosen depth. It then drops items that are only in a changelist and not selected
 * themselves, adds or deletes the preferences exclude, and modified directories when operateOnDirs
 * is off. What remains is grouped by working-copy root, sorted with the comparator, and paired
 * with the root's repository URL read through a status call. The listener gets the change sets and
 * whether to ask about selected paths with nothing to commit.
 */
package talvatra;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds what the selected paths have to commit through a CommitPlan (directories to the chosen
 * depth, added parents of added items), leaves out what the settings exclude, and hands the
 * change sets, one per working copy, to the listener (null when cancelled).
 */
public final class CommitPreparationJob implements SvnJob {
    private final Collection<Path> paths;
    /**
     * Held as Paths so it compares directly with the paths of planned targets.
     */
    private final Set<Path> changelistPaths = new HashSet<>();
    private final boolean exactTargets;
    private final ChangeSetSelectionListener listener;
    private final DepthMode depthMode;
    private final boolean recursive;
    private final boolean hierarchical;
    private final boolean commitNested;
    private final boolean operateOnDirs;
    private final boolean forceExecute;
    private final CommitPreferences settings;
    private final NodeFactory nodeFactory;
    private final Comparator comparator;

    /**
     * changelistPaths: targets (SvnTarget) in changelists, taken only when selected themselves;
     * exactTargets: selected directories are taken without their content; forceExecute: commit
     * without asking when some selected items have no changes; commitNested: externals inside
     * selected directories are walked too; hierarchical: a deleted directory whose items all go is
     * deleted as a whole. saveAs and recursionAndNested have no effect on the plan made here.
     */
    public CommitPreparationJob(@NotNull Collection paths, @NotNull Set changelistPaths, boolean exactTargets, @NotNull ChangeSetSelectionListener listener,
                                @NotNull DepthMode depthMode, boolean recursive, boolean saveAs, boolean hierarchical, boolean commitNested,
                                boolean operateOnDirs, boolean recursionAndNested, boolean forceExecute, @NotNull CommitPreferences settings,
                                @NotNull NodeFactory nodeFactory, @NotNull Comparator comparator, @NotNull Authentication authentication) {
        this.paths = paths;
        // Each element must be an SvnTarget; the cast fails otherwise.
        for (Object target : changelistPaths) {
            this.changelistPaths.add(((SvnTarget) target).getPath());
        }
        this.exactTargets = exactTargets;
        this.listener = listener;
        this.depthMode = depthMode;
        this.recursive = recursive;
        this.hierarchical = hierarchical;
        this.commitNested = commitNested;
        this.operateOnDirs = operateOnDirs;
        this.forceExecute = forceExecute;
        this.settings = settings;
        this.nodeFactory = nodeFactory;
        this.comparator = comparator;
    }

    @Override
    public void run(@NotNull ActionContext environment, @NotNull ProgressSink sink) throws ClientException {
        final CopyClient client = environment.getOperationContext().getClient();
        final List<SvnTarget> targets = new ArrayList<>();
        for (Path path : paths) {
            // The kind comes from disk: a path that is not a directory, including one that no
            // longer exists, is looked up as a file; paths with no node are dropped.
            final ChangeRef ref = nodeFactory.findNode(path, Files.isDirectory(path) ? NodeKind.DIR : NodeKind.FILE);
            if (ref != null) {
                targets.add(ref.getTarget());
            }
        }
        // exactTargets forces empty depth; otherwise depthMode and recursive decide it.
        final CommitPlan plan = CommitPlan.create(targets, nodeFactory, exactTargets ? Depth.EMPTY : depthMode.toDepth(recursive), commitNested, false, false,
                                                  hierarchical, false, false, false, false, null, environment.getOperationContext(), Repository.NONE, sink);
        if (sink.isCancelled()) {
            // Cancellation reports null with no question.
            listener.updateSelection(null, false);
            return;
        }
        boolean someUnchanged = false;
        final Map<WorkingCopyRoot, ChangeList> changes = new LinkedHashMap<>();
        for (Path path : paths) {
            // A selected path with no planned item at or under it marks the selection as partly
            // unchanged; with /wc/a and /wc/b selected and only /wc/a/x.txt changed, the flag ends
            // true. Path.startsWith compares whole name elements, so /wc/ab does not count as
            // under /wc/a.
            someUnchanged |= plan.getItems().stream().noneMatch(operation -> operation.getRef().getTarget().getPath().startsWith(path));
        }
        for (Operation operation : plan.getItems()) {
            final ChangeRef ref = operation.getRef();
            // Operations that are not scheduled count as unversioned, which none of the add,
            // delete or directory filters match.
            final StatusKind kind = operation instanceof ScheduledOperation scheduled ? scheduled.getStatus() : StatusKind.UNVERSIONED;
            // && binds tighter than ||, so the first test drops a changelist member only when it
            // was not itself selected.
            if (!paths.contains(ref.getTarget().getPath()) && changelistPaths.contains(ref.getTarget().getPath()) || kind == StatusKind.ADDED && !settings.isAddsIncluded()
                || kind == StatusKind.REMOVED && !settings.isDeletesIncluded() || ref.isDirectory() && kind == StatusKind.MODIFIED && !operateOnDirs) {
                continue;
            }
            // The LinkedHashMap keeps working-copy roots in the order their first item appears in
            // the plan.
            changes.computeIfAbsent(ref.getTarget().getRoot(), root -> new ChangeList()).add(operation);
        }

        final Set<CommitChangeSet> result = new LinkedHashSet<>();
        for (Map.Entry<WorkingCopyRoot, ChangeList> entry : changes.entrySet()) {
            final ChangeList list = entry.getValue();
            // Sorts each root's list in place by comparing the operations' targets.
            list.sort((a, b) -> comparator.compare(a.getRef().getTarget(), b.getRef().getTarget()));
            // Throws IllegalStateException for a root without a URL, which ends run before the
            // listener is called.
            final RepositoryUrl url = readUrl(client, entry.getKey().getPath());
            result.add(new CommitChangeSet(new CommitChangeSet.Root(entry.getKey(), url), list));
        }
        // The question is only asked when something is left to commit; an empty result passes
        // false even if every selected path was unchanged.
        listener.updateSelection(result, !forceExecute && someUnchanged && !result.isEmpty());
    }

    @Nullable
    private static Status readStatus(CopyClient client, Path path) throws ClientException {
        final List<Status> result = new ArrayList<>();
        // Depth empty at the root only; entries for other paths are ignored and the first match is
        // kept.
        client.statusAt(path, Depth.EMPTY, true, false, false, true, null, (p, status) -> {
            if (status != null && Path.of(p).equals(path)) {
                result.add(status);
            }
        });
        return result.isEmpty() ? null : result.get(0);
    }

    @NotNull
    private static RepositoryUrl readUrl(CopyClient client, Path root) throws ClientException {
        final Status status = readStatus(client, root);
        if (status == null || status.getUrl() == null) {
            throw new IllegalStateException(root + " is not a working copy");
        }
        return RepositoryUrl.parse(status.getUrl());
    }
}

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
import java.util.TreeMap;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds what the selected paths have to commit: reads their SVN status (directories to the chosen
 * depth), adds the added parents of added items, leaves out what the settings exclude, and hands
 * the change sets, one per working copy, to the listener (null when cancelled).
 */
public final class CommitPreparationJob implements SvnJob {
    private final Collection<Path> paths;
    private final Set<Path> changelistPaths = new HashSet<>();
    private final boolean exactTargets;
    private final ChangeSetSelectionListener listener;
    private final DepthMode depthMode;
    private final boolean recursive;
    private final boolean commitNested;
    private final boolean operateOnDirs;
    private final boolean forceExecute;
    private final CommitPreferences settings;
    private final NodeFactory nodeFactory;
    private final Comparator comparator;

    /**
     * changelistPaths: targets (SvnTarget) in changelists, taken only when selected themselves;
     * exactTargets: selected directories are taken without their content; forceExecute: commit
     * without asking when some selected items have no changes. saveAs, hierarchical and
     * recursionAndNested have no effect on the status read here.
     */
    public CommitPreparationJob(@NotNull Collection paths, @NotNull Set changelistPaths, boolean exactTargets, @NotNull ChangeSetSelectionListener listener,
                                @NotNull DepthMode depthMode, boolean recursive, boolean saveAs, boolean hierarchical, boolean commitNested,
                                boolean operateOnDirs, boolean recursionAndNested, boolean forceExecute, @NotNull CommitPreferences settings,
                                @NotNull NodeFactory nodeFactory, @NotNull Comparator comparator, @NotNull Authentication authentication) {
        this.paths = paths;
        for (Object target : changelistPaths) {
            this.changelistPaths.add(((SvnTarget) target).getPath());
        }
        this.exactTargets = exactTargets;
        this.listener = listener;
        this.depthMode = depthMode;
        this.recursive = recursive;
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
        final Map<Path, Status> found = new TreeMap<>();
        boolean someUnchanged = false;
        for (Path path : paths) {
            if (sink.isCancelled()) {
                listener.updateSelection(null, false);
                return;
            }
            final Depth depth = exactTargets || !Files.isDirectory(path) ? Depth.EMPTY : depthMode.toDepth(recursive);
            final int before = found.size();
            client.statusAt(path, depth, false, false, false, !commitNested, null, (p, status) -> {
                final Path item = Path.of(p);
                if (status != null && isCommittable(status) && (paths.contains(item) || !changelistPaths.contains(item))) {
                    found.put(item, status);
                }
            });
            someUnchanged |= found.size() == before && !found.containsKey(path);
        }
        for (Map.Entry<Path, Status> entry : List.copyOf(found.entrySet())) {
            addAddedParents(client, entry.getKey(), entry.getValue(), found);
        }

        final Map<WorkingCopyRoot, ChangeList> changes = new LinkedHashMap<>();
        for (Map.Entry<Path, Status> entry : found.entrySet()) {
            final Status status = entry.getValue();
            final ChangeRef ref = nodeFactory.findNode(entry.getKey(), NodeKind.of(status.getNodeKind()));
            final StatusKind kind = status.getNodeStatus() == Status.Kind.normal ? StatusKind.MODIFIED : StatusKind.of(status);
            if (ref == null || kind == StatusKind.ADDED && !settings.isAddsIncluded() || kind == StatusKind.DELETED && !settings.isDeletesIncluded()
                || ref.isDirectory() && kind == StatusKind.MODIFIED && !operateOnDirs) {
                continue;
            }
            changes.computeIfAbsent(ref.getTarget().getRoot(), root -> new ChangeList())
                .add(new ScheduledOperation(ref, kind == StatusKind.DELETED ? OperationKind.DELETE : OperationKind.COMMIT, kind));
        }

        final Set<CommitChangeSet> result = new LinkedHashSet<>();
        for (Map.Entry<WorkingCopyRoot, ChangeList> entry : changes.entrySet()) {
            final ChangeList list = entry.getValue();
            list.sort((a, b) -> comparator.compare(a.getRef().getTarget(), b.getRef().getTarget()));
            final RepositoryUrl url = readUrl(client, entry.getKey().getPath());
            result.add(new CommitChangeSet(new CommitChangeSet.Root(entry.getKey(), url), list));
        }
        listener.updateSelection(result, !forceExecute && someUnchanged && !result.isEmpty());
    }

    /** Changed content or properties, added, deleted or replaced; not missing, unversioned or in conflict. */
    static boolean isCommittable(@NotNull Status status) {
        return switch (status.getNodeStatus()) {
            case modified, added, deleted, replaced -> !status.isConflicted();
            case normal -> status.getPropStatus() == Status.Kind.modified;
            default -> false;
        };
    }

    /** An added item can only be committed with its added parents. */
    private static void addAddedParents(CopyClient client, Path path, Status status, Map<Path, Status> found) throws ClientException {
        if (status.getNodeStatus() != Status.Kind.added && status.getNodeStatus() != Status.Kind.replaced) {
            return;
        }
        for (Path parent = path.getParent(); parent != null && !found.containsKey(parent); parent = parent.getParent()) {
            final Status parentStatus = readStatus(client, parent);
            if (parentStatus == null || parentStatus.getNodeStatus() != Status.Kind.added && parentStatus.getNodeStatus() != Status.Kind.replaced) {
                return;
            }
            found.put(parent, parentStatus);
        }
    }

    @Nullable
    private static Status readStatus(CopyClient client, Path path) throws ClientException {
        final List<Status> result = new ArrayList<>();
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

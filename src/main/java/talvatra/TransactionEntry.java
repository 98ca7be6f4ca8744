package talvatra;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit that arrived in a watched repository: its log entry, the watched location (source)
 * and the repository root. Entries touching the source's path have priority 1, others 0. As a
 * revision item, its URL is that of the location it changed.
 */
public final class TransactionEntry implements RevisionRef {
    private final RawEntry raw;
    private final RepositoryTarget source;
    private final RepositoryUrl root;
    private final List<PathItem> children = new ArrayList<>();
    private final int priority;
    private final NodeInfo info;

    private TransactionEntry(RawEntry raw, RepositoryTarget source, RepositoryUrl root) {
        this.raw = raw;
        this.source = source;
        this.root = root;
        final RepoPath sourcePath = source.getUrl().relativeTo(root);
        boolean touchesSource = false;
        for (RawEntry.Change change : raw.changes()) {
            final RepoPath path = MergeInfoPath.parse(change.path());
            children.add(new PathItem(path, change.action(), this));
            touchesSource |= sourcePath != null && (path.startsWith(sourcePath) || sourcePath.startsWith(path));
        }
        this.priority = touchesSource ? 1 : 0;
        this.info = new NodeInfo(raw.revision(), getUrl(), null, RepoPath.ROOT, children, raw.author(), new Date(raw.date()), raw.message());
    }

    /** Null for revision 0, which holds no commit. The event bus is not needed by an entry. */
    @Nullable
    public static TransactionEntry create(@NotNull RawEntry raw, @NotNull RepositoryTarget source, @NotNull RepositoryUrl repositoryUrl, @Nullable EventBus eventBus) {
        return raw.revision() > 0 ? new TransactionEntry(raw, source, repositoryUrl) : null;
    }

    public long getTimestamp() {
        return raw.date();
    }

    public int getPriority() {
        return priority;
    }

    @NotNull
    public RepositoryTarget getSource() {
        return source;
    }

    /** The repository root the entry was committed to. */
    @NotNull
    public RepositoryUrl getRepository() {
        return root;
    }

    @NotNull
    public RepositoryTarget getRoot() {
        return new RepositoryTarget(root);
    }

    public long getRevision() {
        return raw.revision();
    }

    @NotNull
    public ItemRevision getRevisionInfo() {
        return ItemRevision.of(raw.revision());
    }

    /** The URL of the location the commit changed, to fetch it from; null when it changed nothing. */
    @Nullable
    public RepositoryUrl getDownloadUrl() {
        final Location location = getLocation();
        return location == null ? null : root.resolve(location.getPath());
    }

    /** The URL of the location the commit changed, the repository root when it changed nothing. */
    @Override
    @NotNull
    public RepositoryUrl getUrl() {
        final Location location = getLocation();
        return urlOf(location == null ? RepoPath.ROOT : MergeInfoPath.parse(location.getPath()));
    }

    /** The URL of a repository path, knowing its repository root. */
    @NotNull
    RepositoryUrl urlOf(@NotNull RepoPath path) {
        return RepositoryUrl.of(root.resolve(path).toUrlString(), root.toUrlString());
    }

    @Override
    @NotNull
    public NodeInfo getInfo() {
        return info;
    }

    @NotNull
    public List<PathItem> getChildren() {
        return children;
    }

    @NotNull
    public String getLabel() {
        return "r" + raw.revision();
    }

    public int getEntryCount() {
        return children.size();
    }

    @NotNull
    public Origin getOrigin() {
        return new Origin(raw.author());
    }

    @Nullable
    public String getMessage() {
        return raw.message();
    }

    /** The deepest path holding every changed path; null when no path changed. */
    @Nullable
    public Location getLocation() {
        RepoPath common = null;
        for (PathItem item : children) {
            RepoPath path = item.getPath();
            while (common != null && !path.startsWith(common)) {
                common = common.getParent();
            }
            common = common == null ? path : common;
        }
        return common == null ? null : new Location("/" + common.asString());
    }

    @Nullable
    public BranchInfo getBranchInfo() {
        final Location location = getLocation();
        return location == null ? null : BranchInfo.of(location.getPath());
    }

    @Override
    public String toString() {
        return getLabel() + " " + source;
    }

    /** Who committed the entry. */
    public record Origin(@Nullable String getName) {
    }

    /** A repository path with a leading slash; "/" is the root. */
    public record Location(@NotNull String getPath) {
        public boolean isRoot() {
            return getPath.equals("/");
        }
    }
}

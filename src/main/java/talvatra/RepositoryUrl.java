package talvatra;

import java.net.URI;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.SubversionException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository URL (file://, svn://, http(s)://, svn+ssh://), kept without a trailing slash.
 */
public final class RepositoryUrl {
    private final String url;
    private final RepositoryUrl root;

    private RepositoryUrl(String url) {
        this(url, null);
    }

    private RepositoryUrl(String url, RepositoryUrl root) {
        this.url = url;
        this.root = root;
    }

    /** A URL that knows the root URL of its repository (as javahl info and status report it). */
    public static @NotNull RepositoryUrl of(@NotNull String url, @Nullable String repositoryRoot) {
        final RepositoryUrl parsed = parse(url);
        return repositoryRoot != null ? new RepositoryUrl(parsed.url, parse(repositoryRoot)) : parsed;
    }

    /** The repository root URL if known, else this URL. */
    public @NotNull RepositoryUrl getRepoRoot() {
        return root != null ? root : this;
    }

    /** The repository path of this URL resolved with sub, or null if the repository root is unknown. */
    public @Nullable RepoPath findRepoPath(@NotNull RepoPath sub) {
        final RepoPath own = root != null ? relativeTo(root) : null;
        return own != null ? own.resolve(sub) : null;
    }

    /** Parses a URL; a string that is not a URL is kept as given, without trailing slashes. */
    public static @NotNull RepositoryUrl parse(@NotNull String url) {
        String s = url.trim();
        while (s.endsWith("/") && !s.endsWith("://")) {
            s = s.substring(0, s.length() - 1);
        }
        return new RepositoryUrl(s);
    }

    /** Parses a URL and fails if the string is not an absolute URL with a scheme. */
    public static @NotNull RepositoryUrl parseStrict(@NotNull String url) throws SubversionException {
        try {
            final URI uri = new URI(url.trim().replace(" ", "%20"));
            if (uri.getScheme() == null || !url.contains("://")) {
                throw ClientException.fromException(new IllegalArgumentException("Not a repository URL: " + url));
            }
        } catch (java.net.URISyntaxException e) {
            throw ClientException.fromException(new IllegalArgumentException("Not a repository URL: " + url, e));
        }
        return parse(url);
    }

    /** The deepest URL containing both, or null if they share no host. */
    public static @Nullable RepositoryUrl common(@Nullable RepositoryUrl a, @Nullable RepositoryUrl b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        RepositoryUrl candidate = a;
        while (candidate != null && !candidate.contains(b)) {
            candidate = candidate.getParent();
        }
        return candidate;
    }

    /** The parent URL, or null at the host/root level. */
    public @Nullable RepositoryUrl getParent() {
        final int scheme = url.indexOf("://");
        final int index = url.lastIndexOf('/');
        return index > scheme + 2 ? new RepositoryUrl(url.substring(0, index), root) : null;
    }

    public @NotNull String getName() {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** True if other equals this URL or lies below it. */
    public boolean contains(@NotNull RepositoryUrl other) {
        return other.url.equals(url) || other.url.startsWith(url + "/");
    }

    /** True if other lies strictly below this URL. */
    public boolean isAncestorOf(@NotNull RepositoryUrl other) {
        return other.url.startsWith(url + "/");
    }

    /** other relative to this URL, or null if it does not lie below it. */
    public @Nullable RepoPath relativeTo(@NotNull RepositoryUrl base) {
        return base.contains(this) ? RepoPath.parse(url.substring(base.url.length())) : null;
    }

    public @NotNull RepositoryUrl child(@NotNull RepoPath path) {
        return resolve(path.asString());
    }

    public @NotNull RepositoryUrl resolve(@NotNull RepoPath path) {
        return resolve(path.asString());
    }

    public @NotNull RepositoryUrl resolve(@NotNull MergeInfoPath path) {
        return resolve(path.asString());
    }

    public @NotNull RepositoryUrl resolve(@NotNull String relativePath) {
        final MergeInfoPath path = MergeInfoPath.parse(relativePath);
        return path.isRoot() ? this : new RepositoryUrl(url + "/" + path.asString(), root);
    }

    public @NotNull String toUrlString() {
        return url;
    }

    public @NotNull String getDisplayName() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RepositoryUrl && ((RepositoryUrl) o).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}

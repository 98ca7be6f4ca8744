package talvatra;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One revision of the log: number, author, date, message, the URL and path it was read for, and
 * its changed-path entries.
 */
public final class NodeInfo {
    private final long revision;
    private final RepositoryUrl url;
    private final RepositoryUrl fallbackUrl;
    private final RepoPath path;
    private final List<?> entries;
    private final String author;
    private final Date date;
    private final String message;

    public NodeInfo(long revision, @NotNull RepositoryUrl url, @Nullable RepositoryUrl fallbackUrl, @NotNull RepoPath path,
                    @NotNull List<?> entries, @Nullable String author, @Nullable Date date, @Nullable String message) {
        this.revision = revision;
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        this.path = path;
        this.entries = List.copyOf(entries);
        this.author = author;
        this.date = date;
        this.message = message;
    }

    public long getRevision() {
        return revision;
    }

    public @NotNull RepositoryUrl getUrl() {
        return url;
    }

    /** The URL to use where the item did not exist at getUrl(), else getUrl(). */
    public @NotNull RepositoryUrl getFallbackUrl() {
        return fallbackUrl != null ? fallbackUrl : url;
    }

    public @NotNull RepoPath getPath() {
        return path;
    }

    /** The changed-path entries of this revision. */
    public @NotNull List<?> getEntries() {
        return entries;
    }

    public @Nullable String getAuthor() {
        return author;
    }

    public @Nullable Date getDate() {
        return date;
    }

    public @Nullable String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "r" + revision + " " + url;
    }
}

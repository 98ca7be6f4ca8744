package talvatra;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.SubversionException;
import org.apache.subversion.javahl.types.ChangePath;
import org.apache.subversion.javahl.types.RevisionRange;
import org.apache.subversion.javahl.types.Info;
import org.apache.subversion.javahl.types.Revision;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A connection to one repository location, answering through javahl info on HEAD. SVN errors are
 * thrown as InvalidPathException.
 */
public class SvnSession implements AutoCloseable {
    private final String name;
    private final RepositoryUrl url;
    private final ISVNClient client;

    public SvnSession(@NotNull String name, @NotNull RepositoryUrl url, @NotNull SvnClientFactory clients) {
        this.name = name;
        this.url = url;
        this.client = clients.createClient();
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull RepositoryUrl getUrl() {
        return url;
    }

    /** The root URL of the repository holding target. */
    public @NotNull RepositoryUrl getRootUrl(@NotNull RepositoryUrl target) {
        return RepositoryUrl.parse(info(target).getReposRootUrl());
    }

    /** The URL requests for target are made relative to: this session's URL if it holds target, else the repository root. */
    public @NotNull RepositoryUrl getAnchor(@NotNull RepositoryUrl target) {
        return url.contains(target) ? url : getRootUrl(target);
    }

    /** The HEAD revision of the repository. */
    public long getLatestRevision() {
        return info(url).getRev();
    }

    public void setRevisionProperty(long revision, @NotNull String name, @Nullable byte[] oldValue, @Nullable byte[] value) {
        try {
            client.setRevProperty(url.toUrlString(), name, Revision.getInstance(revision),
                    value != null ? new String(value, StandardCharsets.UTF_8) : null,
                    oldValue != null ? new String(oldValue, StandardCharsets.UTF_8) : null, false);
        } catch (ClientException e) {
            throw new InvalidPathException(e);
        }
    }

    private Info info(RepositoryUrl target) {
        final List<Info> result = new ArrayList<>();
        try {
            client.info2(target.toUrlString(), Revision.HEAD, Revision.HEAD, org.apache.subversion.javahl.types.Depth.empty, null, result::add);
        } catch (ClientException e) {
            throw new InvalidPathException(e);
        }
        if (result.isEmpty()) {
            throw new InvalidPathException("No information for " + target);
        }
        return result.get(0);
    }

    @Override
    public void close() {
        client.dispose();
    }

    @Override
    public String toString() {
        return name + " " + url;
    }
    /** Log entries fetched by checkout, newest first. */
    private final List<RawEntry> log = new ArrayList<>();

    /** The log entries fetched so far, newest first. */
    public synchronized @NotNull List<RawEntry> getEntries() {
        return new ArrayList<>(log);
    }

    /**
     * Fetches the log entries of url newer than those fetched before (the first time the latest
     * 100) through a client of the context. A cancel through progress keeps what was fetched.
     */
    public void checkout(@NotNull RepositoryUrl url, @NotNull LazyValue<ActionContext> context, @NotNull ProgressListener progress) throws SubversionException {
        final long known;
        synchronized (this) {
            known = log.isEmpty() ? 0 : log.getFirst().revision();
        }
        final ISVNClient fetcher = context.get().getClientSource().createClient();
        final List<RawEntry> fetched = new ArrayList<>();
        final boolean[] cancelled = {false};
        try {
            final List<Info> head = new ArrayList<>();
            fetcher.info2(url.toUrlString(), Revision.HEAD, Revision.HEAD, org.apache.subversion.javahl.types.Depth.empty, null, head::add);
            final long latest = head.getFirst().getRev();
            if (latest <= known) {
                return;
            }
            fetcher.logMessages(url.toUrlString(), Revision.HEAD, List.of(new RevisionRange(Revision.getInstance(latest), Revision.getInstance(known + 1))),
                    false, true, false, Set.of("svn:author", "svn:date", "svn:log"), known == 0 ? 100 : 0, (paths, revision, props, children) -> {
                final List<RawEntry.Change> changes = new ArrayList<>();
                for (ChangePath path : paths != null ? paths : Set.<ChangePath>of()) {
                    changes.add(new RawEntry.Change(path.getPath(), Character.toUpperCase(path.getAction().name().charAt(0))));
                }
                changes.sort(java.util.Comparator.comparing(RawEntry.Change::path));
                final byte[] date = props.get("svn:date");
                fetched.add(new RawEntry(revision, text(props.get("svn:author")), date != null ? Instant.parse(text(date)).toEpochMilli() : 0, text(props.get("svn:log")), changes));
                progress.onProgress(revision, (double) (latest - revision + 1) / (latest - known), new ProgressInfo("r" + revision));
                try {
                    progress.checkCancelled();
                } catch (CancelledException e) {
                    cancelled[0] = true;
                    try {
                        fetcher.cancelOperation();
                    } catch (ClientException ignored) {
                        // the fetch ends anyway
                    }
                }
            });
        } catch (ClientException e) {
            if (!cancelled[0]) {
                throw e;
            }
        } finally {
            fetcher.dispose();
            synchronized (this) {
                log.addAll(0, fetched);
            }
        }
    }

    /** Drops the entries fetched from revision on and fetches them again through clients. */
    public void rebuild(long revision, @NotNull SvnClientFactory clients) throws SubversionException {
        synchronized (this) {
            log.removeIf(entry -> entry.revision() >= revision);
        }
        checkout(url, new LazyValue<>(() -> new ActionContext(clients)), new ProgressListener() {
            @Override
            public void onProgress(long handle, double fraction, ProgressInfo info) {
                // runs inside the task that changed the revision, which shows the progress
            }

            @Override
            public void checkCancelled() {
                // a rebuild is not cancelled on its own
            }
        });
    }

    /**
     * Hands the fetched changes below url up to revision (from startRevision on, committed at or
     * after sinceTime) to the listing, with their commit dates. patterns are path prefixes below
     * url ("/" for all). A fetched log is always listed in full depth, so the other flags change
     * nothing.
     */
    public void list(@NotNull RepositoryUrl url, @NotNull String[] patterns, long revision, long startRevision, boolean recursive, boolean withDates,
                     long sinceTime, @NotNull UpdateListing listing, boolean stopOnCopy, @NotNull ProgressListener progress) throws ListingException {
        if (!this.url.contains(url)) {
            throw new ListingException(url + " is not in " + this.url);
        }
        final List<RawEntry> entries = getEntries();
        for (RawEntry entry : entries) {
            if (entry.revision() > revision || entry.revision() < startRevision || entry.date() < sinceTime) {
                continue;
            }
            for (RawEntry.Change change : entry.changes()) {
                final RepositoryUrl changed = this.url.resolve(change.path());
                final RepoPath below = changed.relativeTo(url);
                for (String pattern : patterns) {
                    if (below != null && below.startsWith(MergeInfoPath.parse(pattern))) {
                        listing.onChange(changed, entry.date());
                        break;
                    }
                }
            }
            progress.onProgress(entry.revision(), 1.0, new ProgressInfo("r" + entry.revision()));
        }
    }

    private static String text(byte[] value) {
        return value != null ? new String(value, StandardCharsets.UTF_8) : null;
    }
}

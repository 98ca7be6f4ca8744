/*
 * Wraps a javahl client so callers pass Path, SvnTarget and the program's Depth instead of strings
 * and javahl depths. Each method converts its arguments, makes one client call and, for most
 * operations, turns the checked ClientException into an unchecked one: InvalidPathException for
 * status, add, copy, move and changelist listing, IllegalStateException for changelist changes.
 * statusAt and export let ClientException through for callers that handle it themselves. The
 * wrapper owns the client until dispose, and getClient hands out that same instance.
 */
package talvatra;

import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.callback.CommitCallback;
import org.apache.subversion.javahl.callback.CommitMessageCallback;
import org.apache.subversion.javahl.callback.StatusCallback;
import org.apache.subversion.javahl.types.CopySource;
import org.apache.subversion.javahl.types.Revision;

/**
 * The javahl client seen through the program's own types (SvnTarget, Path, Depth).
 */
public final class CopyClient {
    private final ISVNClient client;

    public CopyClient(ISVNClient client) {
        this.client = client;
    }

    /**
     * Returns the wrapped client itself, so calls made on it bypass the exception mapping done
     * here.
     */
    public ISVNClient getClient() {
        return client;
    }

    /** SVN errors are thrown as InvalidPathException. */
    public void status(SvnTarget target, Depth depth, boolean getAll, boolean remote, boolean noIgnore, boolean ignoreExternals,
                       Collection<String> changelists, StatusCallback callback) {
        try {
            statusAt(target.getPath(), depth, getAll, remote, noIgnore, ignoreExternals, changelists, callback);
        } catch (ClientException e) {
            throw new InvalidPathException(e);
        }
    }

    public void statusAt(Path path, Depth depth, boolean getAll, boolean remote, boolean noIgnore, boolean ignoreExternals,
                         Collection<String> changelists, StatusCallback callback) throws ClientException {
        // The javahl call takes remote ahead of getAll, the reverse of this method's parameter
        // order, so the two are swapped here on purpose.
        client.status(path.toString(), depth.toJavahl(), remote, getAll, noIgnore, ignoreExternals, changelists, callback);
    }

    /** Changelist changes fail with an unchecked IllegalStateException (the changelist synchronizer runs them under locks). */
    public void addToChangelist(Collection<Path> paths, String changelist, Depth depth, Collection<String> changelists) {
        try {
            // Paths go through toStrings, so a path given twice is sent once.
            client.addToChangelist(toStrings(paths), changelist, depth.toJavahl(), changelists);
        } catch (ClientException e) {
            throw new IllegalStateException("cannot add to changelist " + changelist + ": " + e.getMessage(), e);
        }
    }

    public void removeFromChangelists(Collection<Path> paths, Depth depth, Collection<String> changelists) {
        try {
            client.removeFromChangelists(toStrings(paths), depth.toJavahl(), changelists);
        } catch (ClientException e) {
            throw new IllegalStateException("cannot remove from changelists: " + e.getMessage(), e);
        }
    }

    /** SVN errors of add, copy and move are thrown as InvalidPathException. */
    public void add(SvnTarget target, Depth depth, boolean force, boolean noIgnores, boolean addParents) {
        try {
            client.add(target.getPathString(), depth.toJavahl(), force, noIgnores, addParents);
        } catch (ClientException e) {
            throw new InvalidPathException(e);
        }
    }

    /** Copies sources to destination (into it with copyAsChild); metadataOnly records a copy without touching files. */
    public void copy(List<Path> sources, Path destination, boolean copyAsChild, boolean makeParents, boolean ignoreExternals,
                     boolean metadataOnly, Map<String, String> revprops, CommitMessageCallback message, CommitCallback callback) {
        // Each source is wrapped as a CopySource with revision and peg revision WORKING, so the
        // copy takes the working-copy state, local edits included, not a committed revision.
        final List<CopySource> copySources = new ArrayList<>();
        for (Path source : sources) {
            copySources.add(new CopySource(source.toString(), Revision.WORKING, Revision.WORKING));
        }
        try {
            // The fixed false and null arguments after metadataOnly are passed unchanged on every
            // call; only the listed parameters vary.
            client.copy(copySources, destination.toString(), copyAsChild, makeParents, ignoreExternals, metadataOnly, false, null, revprops, message, callback);
        } catch (ClientException e) {
            throw new InvalidPathException(e);
        }
    }

    /** Moves sources to destination (into it with moveAsChild); metadataOnly records a move without touching files. */
    public void move(List<Path> sources, Path destination, boolean force, boolean moveAsChild, boolean makeParents,
                     boolean metadataOnly, Map<String, String> revprops) {
        try {
            // No commit message or commit callback is passed, unlike copy.
            client.move(toStrings(sources), destination.toString(), force, moveAsChild, makeParents, metadataOnly, false, revprops, null, null);
        } catch (ClientException e) {
            throw new InvalidPathException(e);
        }
    }

    /** Writes the content of target at revision (peg pegRevision) to out. */
    public void export(SvnTarget target, Revision revision, Revision pegRevision, OutputStream out) throws ClientException {
        client.streamFileContent(target.getPathString(), revision, pegRevision, out);
    }

    /** The changelists below root, by name (null: paths in no changelist). SVN errors are thrown as InvalidPathException. */
    public Map<String, SvnChangelist> getChangelists(Path root) {
        // A LinkedHashMap keeps the changelists in the order their first path was reported.
        final Map<String, SvnChangelist> result = new java.util.LinkedHashMap<>();
        try {
            // Infinite depth walks the whole tree below root, and the null filter asks for every
            // changelist; computeIfAbsent makes one SvnChangelist per name and adds each reported
            // path to it.
            client.getChangelists(root.toString(), null, org.apache.subversion.javahl.types.Depth.infinity,
                    (path, changelist) -> result.computeIfAbsent(changelist, SvnChangelist::new).addPath(Path.of(path)));
        } catch (ClientException e) {
            throw new InvalidPathException(e);
        }
        return result;
    }

    public void dispose() {
        client.dispose();
    }

    private static Set<String> toStrings(Collection<Path> paths) {
        // A LinkedHashSet drops repeated paths and keeps the first-seen order, e.g. [a, b, a]
        // becomes {a, b}.
        final Set<String> result = new LinkedHashSet<>();
        for (Path path : paths) {
            result.add(path.toString());
        }
        return result;
    }
}

/*
 * Opens a svnkit repository session on one URL and answers two questions through it: the
 * repository root, and the revision history of a file below that URL. The constructor connects the
 * session to the URL and attaches the default authentication manager, and both queries go through
 * the same session, so dispose should come last. fetchFileRevisions first collects svnkit's file
 * revisions through a callback handler, then turns each into a javahl FileRevision with the
 * reflected constructor, converting property maps with toBytes. svnkit errors surface as
 * InvalidPathException; reflection failures surface as IllegalStateException.
 */
package talvatra;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.subversion.javahl.ISVNRemote;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;
import org.tmatesoft.svn.core.io.ISVNFileRevisionHandler;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * A remote session (svnkit repository access) opened on a repository URL. SVN errors are thrown as
 * InvalidPathException.
 */
public final class RepoAccess {
    /** svnkit does not fill javahl FileRevisions itself and their constructor is private. */
    private static final Constructor<ISVNRemote.FileRevision> FILE_REVISION = fileRevisionConstructor();

    private final RepositoryUrl url;
    private final SVNRepository repository;

    /**
     * Looks the constructor up once, when the class loads, and makes it accessible, so each later
     * newInstance call can build a FileRevision. If the signature is not found, class loading
     * fails with IllegalStateException.
     */
    private static Constructor<ISVNRemote.FileRevision> fileRevisionConstructor() {
        try {
            final Constructor<ISVNRemote.FileRevision> c = ISVNRemote.FileRevision.class.getDeclaredConstructor(
                    String.class, long.class, boolean.class, Map.class, Map.class, boolean.class);
            c.setAccessible(true);
            return c;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    RepoAccess(@NotNull RepositoryUrl url) {
        this.url = url;
        try {
            // The URL text is parsed as already URI-encoded, so a space must arrive as %20 here.
            this.repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(url.toUrlString()));
        } catch (SVNException e) {
            throw new InvalidPathException(e);
        }
        repository.setAuthenticationManager(SVNWCUtil.createDefaultAuthenticationManager());
    }

    /** The repository root URL. */
    public @NotNull RepositoryUrl getRoot() {
        try {
            // Passing true makes svnkit contact the server if it does not yet know the root, so
            // this call can hit the network.
            return RepositoryUrl.parse(repository.getRepositoryRoot(true).toString());
        } catch (SVNException e) {
            throw new InvalidPathException(e);
        }
    }

    /** The revisions of file (below the session URL) from start to end, each with its property changes. */
    public @NotNull List<ISVNRemote.FileRevision> fetchFileRevisions(@NotNull RepositoryUrl file, long start, long end, boolean includeMerged) {
        // svnkit takes paths relative to the session URL, so the file is turned into such a path,
        // and a file outside the session URL is rejected.
        final RepoPath path = file.relativeTo(url);
        if (path == null) {
            throw new InvalidPathException(file + " is not below " + url);
        }
        final List<ISVNRemote.FileRevision> result = new ArrayList<>();
        try {
            final List<SVNFileRevision> revisions = new ArrayList<>();
            // Only the revision headers are wanted. The handler records each opened revision and
            // ignores the text deltas by sending their bytes to svnkit's discarding output stream,
            // so no file content is kept.
            repository.getFileRevisions(path.asString(), start, end, includeMerged, new ISVNFileRevisionHandler() {
                @Override
                public void openRevision(SVNFileRevision revision) {
                    revisions.add(revision);
                }

                @Override
                public void closeRevision(String token) {
                }

                @Override
                public void applyTextDelta(String path, String baseChecksum) {
                }

                @Override
                public OutputStream textDeltaChunk(String path, SVNDiffWindow window) {
                    return SVNFileUtil.DUMMY_OUT;
                }

                @Override
                public void textDeltaEnd(String path) {
                }
            });
            // Conversion runs after getFileRevisions has returned, over the recorded list in the
            // order svnkit opened the revisions.
            for (SVNFileRevision r : revisions) {
                result.add(FILE_REVISION.newInstance(r.getPath(), r.getRevision(), r.isResultOfMerge(),
                        toBytes(r.getRevisionProperties()), toBytes(r.getPropertiesDelta()), false));
            }
        } catch (SVNException e) {
            throw new InvalidPathException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    void dispose() {
        repository.closeSession();
    }

    private static Map<String, byte[]> toBytes(SVNProperties properties) {
        final Map<String, byte[]> result = new HashMap<>();
        // Either property set can be null; that case yields an empty map rather than null.
        if (properties != null) {
            for (Object name : properties.nameSet()) {
                final SVNPropertyValue value = properties.getSVNPropertyValue((String) name);
                result.put((String) name, SVNPropertyValue.getPropertyAsBytes(value));
            }
        }
        return result;
    }
}

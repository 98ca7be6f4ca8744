package talvatra;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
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
}

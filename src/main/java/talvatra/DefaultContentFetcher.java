/*
 * Looks up the commit message for a repository URL and revision. It tries a process-wide map
 * first, then the entries of an earlier log session, then a javahl revision-property call. The
 * sink gets the message whole or cut to its first line. A client failure reaches the sink as an
 * empty message plus the exception text.
 */
package talvatra;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Revision;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the svn:log of a revision of a repository: from the log fetched before when it holds the
 * revision, else through javahl, keeping each message once fetched. For any other source the key
 * itself is the text.
 */
public final class DefaultContentFetcher implements ContentFetcher {
    /**
     * Static, so every fetcher shares it, keyed as "url@revision". Only messages read through
     * javahl are stored here; messages found in the log cache are not.
     */
    private static final Map<String, String> messages = new ConcurrentHashMap<>();
    private final SvnClientFactory clients;
    @Nullable
    private final LogCache fetched;

    public DefaultContentFetcher() {
        this(SvnClientFactory.DEFAULT, null);
    }

    public DefaultContentFetcher(SvnClientFactory clients, @Nullable LogCache fetched) {
        this.clients = clients;
        this.fetched = fetched;
    }

    @Override
    public void fetch(Object source, Object key, boolean full, MessageSink sink) {
        if (!(source instanceof RepositoryUrl url) || !(key instanceof Number revision)) {
            sink.onMessage(String.valueOf(key));
            return;
        }
        final String id = url.toUrlString() + "@" + revision.longValue();
        String message = messages.get(id);
        if (message == null && fetched != null && fetched.hasCache(url)) {
            for (RawEntry entry : fetched.getSession(new RepositoryTarget(url)).getEntries()) {
                // There is no break: the loop scans every entry, the last matching entry wins, and
                // a null message stays null when none match.
                message = entry.revision() == revision.longValue() ? entry.message() : message;
            }
        }
        if (message == null) {
            final ISVNClient client = clients.createClient();
            try {
                final byte[] value = client.revProperty(url.toUrlString(), "svn:log", Revision.getInstance(revision.longValue()));
                // A revision without svn:log yields "" rather than null, so it is cached and never
                // fetched again.
                message = value != null ? new String(value, StandardCharsets.UTF_8) : "";
                messages.put(id, message);
            } catch (ClientException e) {
                sink.onMessage("", e.getMessage());
                return;
            } finally {
                // Runs on success and on error alike, including the early return after a
                // ClientException.
                client.dispose();
            }
        }
        final int end = message.indexOf('\n');
        // Example: "Fix build\nDetails" with full false gives "Fix build"; a message without a
        // newline is passed whole and untrimmed.
        sink.onMessage(full || end < 0 ? message : message.substring(0, end).trim());
    }
}

/*
 * Builds the content of a compare window from repository revisions. The operation compares either
 * the given pairs, sorted by their right-hand key, or, when a revision is given, the files that
 * changed below that location in that revision, found through the log. createResult reads both
 * sides of every pair and writes them to temporary files. It returns a callback that opens the
 * compare window, or shows a message when there is nothing to compare. The callback is empty when
 * the operation is cancelled mid-read. progress receives the index of each pair before it is read.
 */
package talvatra;

import com.miratra.q.io.FileContent;
import com.miratra.q.io.FileEntry;
import com.miratra.q.io.FileInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.ChangePath;
import org.apache.subversion.javahl.types.Revision;
import org.apache.subversion.javahl.types.RevisionRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads both sides of revision pairs from the repository and opens them in the diff viewer
 * ({@link CompareWindow}): one pair side by side, several pairs as one combined text per side, each
 * file under a header line. A side that does not exist (an added or deleted file) is missing.
 */
final class RevisionDiffOperation extends SvnOperation {
    private static final Logger log = LoggerFactory.getLogger("sc.changesview");

    private final RevisionLocation revision;
    private final List<RevisionPair> pairs;
    private final Repository progress;

    /** Compares the pairs; with revision, the files changed below its URL in it instead. */
    RevisionDiffOperation(@NotNull ActionContext env, @NotNull Authentication parent, @Nullable RevisionLocation revision,
                          @NotNull Set<RevisionPair> pairs, @NotNull Repository progress) {
        super(env, parent);
        this.revision = revision;
        // Copies the set into a list sorted by the right location's "url@revision" key, so both
        // sides list the files in the same, repeatable order.
        this.pairs = new ArrayList<>(pairs);
        this.pairs.sort(Comparator.comparing(pair -> pair.right().getKey()));
        this.progress = progress;
    }

    @Override
    protected PropertyChange createResult(@NotNull OperationContext context, @NotNull Repository repository, @NotNull CancelCheck cancelCheck) {
        final ISVNClient client = context.getClient().getClient();
        // With a revision, the given pairs are ignored.
        final List<RevisionPair> compared = revision != null ? changedFiles(client, revision) : pairs;
        if (compared.isEmpty()) {
            return parent -> ConfirmationDialogs.showMessage(null, "Compare", "No files changed in " + revision + ".", null, false, parent);
        }
        final StringBuilder left = new StringBuilder();
        final StringBuilder right = new StringBuilder();
        byte[] leftBytes = null;
        byte[] rightBytes = null;
        for (RevisionPair pair : compared) {
            if (cancelCheck.isCancelled()) {
                return null;
            }
            // Reports the zero-based index of the pair about to be read against the total.
            progress.report(compared.indexOf(pair), compared.size());
            leftBytes = read(client, pair.left());
            rightBytes = read(client, pair.right());
            // Each side gets a "=== url@revision" header line and then the text, decoded as UTF-8,
            // or nothing where the file does not exist at that location.
            left.append("=== ").append(pair.left()).append('\n').append(leftBytes != null ? new String(leftBytes, StandardCharsets.UTF_8) : "");
            right.append("=== ").append(pair.right()).append('\n').append(rightBytes != null ? new String(rightBytes, StandardCharsets.UTF_8) : "");
        }
        final boolean single = compared.size() == 1;
        final RevisionPair first = compared.get(0);
        // One pair keeps its raw bytes with no header and is missing where read gave null. Several
        // pairs always give a combined text, because the headers make it non-null. The temporary
        // file is named after the first pair.
        final Path leftFile = write(first.left(), single ? leftBytes : left.toString().getBytes(StandardCharsets.UTF_8));
        final Path rightFile = write(first.right(), single ? rightBytes : right.toString().getBytes(StandardCharsets.UTF_8));
        // Only a single pair with no file on either side gets here.
        if (leftFile == null && rightFile == null) {
            return parent -> ConfirmationDialogs.showMessage(null, "Compare", "No file to compare at " + first.left() + " and " + first.right() + ".", null, false, parent);
        }
        // A single pair is titled like "a.txt (r3)"; several take the first pair's revision and
        // the count, such as "r12 (4 files)".
        final String leftTitle = single ? title(first.left()) : "r" + first.left().getRevision() + " (" + compared.size() + " files)";
        final String rightTitle = single ? title(first.right()) : "r" + first.right().getRevision() + " (" + compared.size() + " files)";
        // A missing side still needs a file entry, so it borrows the other side's path and gets
        // null content.
        return parent -> CompareWindow.open(parent.getShell(), new FileEntry(leftFile != null ? leftFile : rightFile),
                leftFile != null ? new FileContent(leftFile, 0) : null, new FileInfo(leftTitle), new FileEntry(rightFile != null ? rightFile : leftFile),
                rightFile != null ? new FileContent(rightFile, 0) : null, new FileInfo(rightTitle), false);
    }

    /** "a.txt (r3)" */
    static String title(@NotNull RevisionLocation location) {
        // The last segment of the URL, in display form, followed by the revision.
        return Strings.toDisplayString(location.getUrl().getName()) + " (r" + location.getRevision() + ")";
    }

    /** Each file changed below the location's URL in its revision, against its copy source or previous revision. */
    private static List<RevisionPair> changedFiles(ISVNClient client, RevisionLocation location) {
        final List<RevisionPair> result = new ArrayList<>();
        final Revision rev = Revision.getInstance(location.getRevision());
        try {
            final String repositoryRoot = rootOf(client, location);
            // Asks the log for exactly one revision, limit 1, with changed paths included, on the
            // location's URL at that revision.
            client.logMessages(location.getUrl().toUrlString(), rev, List.of(new RevisionRange(rev, rev)), false, true, false, Set.of(), 1,
                (changes, revision, properties, hasChildren) -> {
                    for (ChangePath change : changes != null ? changes : Set.<ChangePath>of()) {
                        // Changed paths are relative to the repository root, so the root URL found
                        // through info is put in front of each one.
                        final RepositoryUrl url = RepositoryUrl.parse(repositoryRoot + change.getPath());
                        // Directories and paths outside the location's URL are skipped.
                        if (change.getNodeKind() == org.apache.subversion.javahl.types.NodeKind.dir || !location.getUrl().contains(url)) {
                            continue;
                        }
                        // A copied file is compared with its copy source; any other with the same
                        // URL one revision earlier, so a file changed in r12 pairs url@11 with
                        // url@12.
                        final RevisionLocation left = change.getCopySrcPath() != null
                            ? new RevisionLocation(RepositoryUrl.parse(repositoryRoot + change.getCopySrcPath()), change.getCopySrcRevision())
                            : new RevisionLocation(url, revision - 1);
                        result.add(new RevisionPair(left, new RevisionLocation(url, revision)));
                    }
                });
        } catch (ClientException e) {
            // A failed log or info call is rethrown as InvalidPathException.
            throw new InvalidPathException(e);
        }
        result.sort(Comparator.comparing(pair -> pair.right().getKey()));
        return result;
    }

    private static String rootOf(ISVNClient client, RevisionLocation location) throws ClientException {
        final List<String> roots = new ArrayList<>();
        client.info2(location.getUrl().toUrlString(), Revision.getInstance(location.getRevision()), Revision.getInstance(location.getRevision()),
            org.apache.subversion.javahl.types.Depth.empty, null, info -> roots.add(info.getReposRootUrl()));
        // Info runs at depth empty on the location itself, and the repository root of the first
        // record it reports is used.
        return roots.get(0);
    }

    /** The file's text at the location, or null where it does not exist as a file. */
    @Nullable
    private static byte[] read(ISVNClient client, RevisionLocation location) {
        // A negative revision reads nothing and yields null.
        if (location.getRevision() < 0) {
            return null;
        }
        final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            final Revision rev = Revision.getInstance(location.getRevision());
            client.streamFileContent(location.getUrl().toUrlString(), rev, rev, out);
            return out.toByteArray();
        } catch (ClientException e) {
            // A failed read is logged and counted as no file, which is how an added or deleted
            // file ends up with one missing side.
            log.info("No file at " + location + ": " + e.getMessage());
            return null;
        }
    }

    @Nullable
    private static Path write(RevisionLocation location, @Nullable byte[] content) {
        if (content == null) {
            return null;
        }
        try {
            // Names look like "compare-r12-<random>-a.txt", so the last segment of the URL stays
            // at the end of the name.
            final Path temp = Files.createTempFile("compare-r" + location.getRevision() + "-", "-" + location.getUrl().getName());
            // The file is removed when the JVM exits, not when the window closes.
            temp.toFile().deleteOnExit();
            try (OutputStream out = Files.newOutputStream(temp)) {
                out.write(content);
            }
            return temp;
        } catch (IOException e) {
            // A failed write is rethrown as InvalidRangeException.
            throw new InvalidRangeException(e);
        }
    }
}

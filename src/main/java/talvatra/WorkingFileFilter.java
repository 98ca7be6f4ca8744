/*
 * Offers a compare between one selected revision of a file and its working file. accepts admits
 * only a selection of exactly one item whose working file exists. apply streams that revision's
 * content from SVN into a temporary file and opens a compare window with it on the left and the
 * working file on the right.
 */
package talvatra;

import com.miratra.q.io.FileContent;
import com.miratra.q.io.FileEntry;
import com.miratra.q.io.FileInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Revision;
import org.jetbrains.annotations.NotNull;

/**
 * Compares the file of one selected revision with its working file (editable on the right), for a
 * file that lies in the working copy.
 */
public final class WorkingFileFilter implements SelectionFilter {
    private final WorkingCopy workingCopy;

    public WorkingFileFilter(@NotNull WorkingCopy workingCopy) {
        this.workingCopy = workingCopy;
    }

    @Override
    public boolean accepts(@NotNull FileSelection selection) {
        final List<?> files = selection.getItems(true, false, false);
        if (files.size() != 1) {
            // No item or several items are refused.
            return false;
        }
        final PathRevision path = selection.getPathRevision((RevisionRef) files.getFirst());
        // The working file must exist as a regular file; a directory or a deleted file is refused.
        return path != null && Files.isRegularFile(path.getLocation().getPath());
    }

    @Override
    public void apply(@NotNull FileSelection selection) {
        // Relies on accepts having passed: the first item is taken without checks.
        final RevisionRef item = (RevisionRef) selection.getItems(true, false, false).getFirst();
        final Path file = selection.getPathRevision(item).getLocation().getPath();
        final long revision = item.getInfo().getRevision();
        final ISVNClient client = workingCopy.getClientSource().createClient();
        try {
            // The name carries the revision and the file name, for example
            // compare-r42-…-Main.java, so the suffix keeps the file's extension.
            final Path temp = Files.createTempFile("compare-r" + revision + "-", "-" + file.getFileName());
            // The temporary file stays until the JVM exits, not until the window closes.
            temp.toFile().deleteOnExit();
            try (OutputStream out = Files.newOutputStream(temp)) {
                // The same revision serves as peg and operative revision.
                client.streamFileContent(item.getUrl().toUrlString(), Revision.getInstance(revision), Revision.getInstance(revision), out);
            }
            CompareWindow.open(workingCopy.getParentWindow().getShell(), new FileEntry(temp), new FileContent(temp, 0),
                new FileInfo(RevisionDiffOperation.title(item.getRevisionNumber())), new FileEntry(file), new FileContent(file, 0),
                new FileInfo(file.getFileName() + " (Working Copy)"), true);
        } catch (ClientException e) {
            // SVN failures are shown to the user, while I/O failures are rethrown wrapped.
            ConfirmationDialogs.showMessage(null, "Compare", e.getMessage(), null, true, workingCopy.getParentWindow());
        } catch (IOException e) {
            throw new InvalidRangeException(e);
        } finally {
            client.dispose();
        }
    }
}

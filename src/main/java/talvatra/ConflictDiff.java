package talvatra;

import com.miratra.q.io.FileContent;
import com.miratra.q.io.FileEntry;
import com.miratra.q.io.FileInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The compare of a working file with the version its filter names (BASE or HEAD): that version
 * on the left, the working file on the right (editable). A version that does not exist (an added
 * file has no BASE) is a missing side, as is a working file that is gone.
 */
public final class ConflictDiff {
    private static final Logger log = LoggerFactory.getLogger("sc.changesview");

    private final SvnTarget target;
    private final Filter filter;
    private final WorkingCopy context;

    public ConflictDiff(@NotNull SvnTarget target, @NotNull Filter filter, @NotNull WorkingCopy context) {
        this.target = target;
        this.filter = filter;
        this.context = context;
    }

    /** Reads the filter's version and opens the compare window. */
    @NotNull
    public CompareWindow open(@NotNull Shell parent) {
        final Path file = target.getPath();
        final String name = file.getFileName().toString();
        final FileContent working = Files.isRegularFile(file) ? new FileContent(file, 0) : null;
        return CompareWindow.open(parent, new FileEntry(file), export(file), new FileInfo(name + " (" + filter + ")"), new FileEntry(file), working,
                new FileInfo(name + " (Working Copy)"), working != null);
    }

    @Nullable
    private FileContent export(Path file) {
        final ISVNClient client = context.getClientSource().createClient();
        try {
            final Path temp = Files.createTempFile("compare-", "-" + file.getFileName());
            temp.toFile().deleteOnExit();
            try (OutputStream out = Files.newOutputStream(temp)) {
                client.streamFileContent(file.toString(), filter.getRevision(), filter.getRevision(), out);
            }
            return new FileContent(temp, 0);
        } catch (ClientException e) {
            log.info("No " + filter + " version of " + file + ": " + e.getMessage());
            return null;
        } catch (IOException e) {
            throw new InvalidRangeException(e);
        } finally {
            client.dispose();
        }
    }
}

package talvatra;

import com.miratra.q.io.FileContent;
import com.miratra.q.io.FileEntry;
import com.miratra.q.io.FileInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ConflictDescriptor;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Depth;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The compare of a working file with the version its filter names (BASE or HEAD): that version
 * on the left, the working file on the right (editable). A version that does not exist (an added
 * file has no BASE) is a missing side, as is a working file that is gone. A file in text conflict
 * shows the sides of its conflict as javahl reports them instead: the conflict's base (BASE) or
 * theirs (HEAD) on the left, mine on the right.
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
        final ConflictDescriptor conflict = conflictOf(file);
        if (conflict != null) {
            final Path side = Path.of(filter == Filter.BASE ? conflict.getBasePath() : conflict.getTheirPath());
            final Path mine = Path.of(conflict.getMyPath());
            return CompareWindow.open(parent, new FileEntry(side), new FileContent(side, 0), new FileInfo(side.getFileName().toString()), new FileEntry(mine),
                    new FileContent(mine, 0), new FileInfo(mine.getFileName().toString()), false);
        }
        final FileContent working = Files.isRegularFile(file) ? new FileContent(file, 0) : null;
        return CompareWindow.open(parent, new FileEntry(file), export(file), new FileInfo(name + " (" + filter + ")"), new FileEntry(file), working,
                new FileInfo(name + " (Working Copy)"), working != null);
    }

    /** The text conflict of file as javahl's info reports it; null when there is none. */
    @Nullable
    private ConflictDescriptor conflictOf(Path file) {
        final ISVNClient client = context.getClientSource().createClient();
        final ConflictDescriptor[] result = new ConflictDescriptor[1];
        try {
            client.info2(file.toString(), null, null, Depth.empty, null, info -> {
                if (info.getConflicts() != null) {
                    info.getConflicts().stream().filter(conflict -> conflict.getKind() == ConflictDescriptor.Kind.text).forEach(conflict -> result[0] = conflict);
                }
            });
        } catch (ClientException e) {
            log.info("No conflict of " + file + ": " + e.getMessage());
        } finally {
            client.dispose();
        }
        return result[0];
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

package talvatra;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.q.io.FileUtil;
import org.jetbrains.annotations.NotNull;

/**
 * Receives the events of one core watch and reports them to the owner's listener as changes of
 * the owner's entries: a path below actualPath is the same path below entry.
 */
final class CoreWatchHandler {
    private final VirtualFileMonitor owner;
    final Path actualPath;
    final Path watchRoot;
    private final MergeInfoPath entry;
    private final IgnoreFilter ignoreFilter;

    CoreWatchHandler(@NotNull VirtualFileMonitor owner, @NotNull Path actualPath, @NotNull Path watchRoot,
                     @NotNull MergeInfoPath entry, @NotNull IgnoreFilter ignoreFilter) {
        this.owner = owner;
        this.actualPath = actualPath;
        this.watchRoot = watchRoot;
        this.entry = entry;
        this.ignoreFilter = ignoreFilter;
    }

    /**
     * A lost-events overflow changes the whole entry; a created, deleted or directory path its
     * subtree; a modified file itself. Paths beside actualPath (a linked file's siblings) are not
     * reported.
     */
    void handle(@NotNull FileSystemEvent event) {
        final Path path = event.getPath();
        final MergeInfoPath changed = event.isOverflow() ? entry : VirtualFileMonitor.findEntry(actualPath, path, entry);
        if (changed == null) {
            return;
        }
        final Depth depth = event.getKind() == FileSystemEvent.Kind.MODIFIED && !Files.isDirectory(path) ? Depth.EMPTY : Depth.INFINITY;
        if (ignoreFilter.shallIgnore(changed, depth, path)) {
            return;
        }
        owner.listener.fileChanged(changed, depth, FileUtil.getLastModified(path));
    }
}

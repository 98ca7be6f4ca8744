/*
 * Watches one working copy for changes from two sources: file events from a VirtualFileMonitor,
 * and SVN notifications through the listener that createNotifyListener returns. Both feed one
 * ChangeRecorder under the object's lock, and each change triggers the debouncer. When the
 * debouncer fires, the filled recorder is swapped for an empty one and handed to the refresh
 * consumer on the UI executor. start must run before disk events arrive; after stop, pending and
 * later fires deliver nothing.
 */
package talvatra;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the changes of a working copy, made on disk (a {@link VirtualFileMonitor} on its root)
 * or by SVN commands (their notifications), in a {@link ChangeRecorder} and hands them over,
 * debounced, on the UI executor.
 */
public final class WorkingCopyWatcher implements FileChangeListener, ChangeListener {
    private static final Logger log = LoggerFactory.getLogger("sc.file.monitoring");
    /**
     * The delay passed to the debouncer before it calls fire.
     */
    private static final int DELAY_MILLIS = 300;

    /**
     * Ignores the SVN administrative directories except their database, which SVN commands run
     * outside the program change.
     */
    static final IgnoreFilter ADMIN_FILTER = (entry, depth, path) -> {
        // Returns true to ignore. Any path with a .svn segment is ignored unless its file name is
        // wc.db: .svn/pristine/ab/x is ignored, .svn/wc.db is kept, and src/Main.java (no .svn) is
        // kept.
        for (Path segment : path) {
            if (segment.toString().equals(".svn")) {
                return !path.getFileName().toString().equals("wc.db");
            }
        }
        return false;
    };

    private final WorkingCopyRoot root;
    private final Executor uiExecutor;
    private final Consumer<ChangeRecorder> refresh;
    private final Debouncer debouncer = Debouncer.create(DELAY_MILLIS, this::fire);
    private final WorkingCopySelection nodes;
    /**
     * Replaced by fire and mutated by the change callbacks, always while holding this object's
     * lock.
     */
    private ChangeRecorder changes = new ChangeRecorder();
    @Nullable
    private VirtualFileMonitor monitor;
    private boolean stopped;

    public WorkingCopyWatcher(@NotNull Path root, @NotNull Executor uiExecutor, @NotNull Consumer<ChangeRecorder> refresh) {
        this.root = new WorkingCopyRoot(root, null);
        this.uiExecutor = uiExecutor;
        this.refresh = refresh;
        this.nodes = new WorkingCopySelection(this.root.getPath(), null);
    }

    /** Starts watching the root (and the targets of links below it); false if it cannot be watched. */
    public synchronized boolean start() {
        final Path dir = root.getPath();
        // Links are listed once here, so links created after start are not added. create may
        // return null, which start reports as false.
        monitor = VirtualFileMonitor.create(dir, dir, findLinks(dir), new CoreMonitor(), PathResolver.DEFAULT, ADMIN_FILTER, this);
        // Cleared so that a watcher restarted after stop delivers changes again.
        stopped = false;
        return monitor != null;
    }

    public synchronized void stop() {
        stopped = true;
        // Cancelling removes a pending fire, and a fire already under way sees stopped under the
        // lock and returns without delivering.
        debouncer.cancel();
        if (monitor != null) {
            monitor.reset();
            monitor = null;
        }
    }

    /** The notification listener for an SVN command on this working copy. */
    @NotNull
    public ClientNotifyListener createNotifyListener(@Nullable ActionContext context) {
        return ChangeRecorder.wrapWithNotifier(this, nodes, context);
    }

    @Override
    public void fileChanged(@NotNull MergeInfoPath entry, @NotNull Depth depth, long mtime) {
        onChanged(root.getTarget(entry), depth);
    }

    @Override
    public void onAdded(SvnTarget target) {
        // Only the recording happens under the lock; the debouncer is triggered after the lock is
        // released.
        synchronized (this) {
            changes.onAdded(target);
        }
        debouncer.trigger();
    }

    @Override
    public void onRemoved(SvnTarget target) {
        synchronized (this) {
            changes.onRemoved(target);
        }
        debouncer.trigger();
    }

    @Override
    public void onChanged(SvnTarget target, Depth depth) {
        synchronized (this) {
            changes.onChanged(target, depth);
        }
        debouncer.trigger();
    }

    private void fire() {
        final ChangeRecorder fired;
        synchronized (this) {
            // An empty recorder is not delivered, so no UI refresh runs for nothing.
            if (stopped || changes.isEmpty()) {
                return;
            }
            // Swapping under the lock sends changes made during the UI refresh into the new
            // recorder, so none are lost or mixed into the delivered one.
            fired = changes;
            changes = new ChangeRecorder();
        }
        log.debug("Changed below " + root + ": " + fired);
        uiExecutor.execute(() -> refresh.accept(fired));
    }

    /** The symbolic links below dir (outside administrative directories), relative to dir. */
    @NotNull
    private static List<MergeInfoPath> findLinks(@NotNull Path dir) {
        final List<MergeInfoPath> links = new ArrayList<>();
        try {
            Files.walkFileTree(dir, new SimpleFileVisitor<>() {
                @Override
                public FileVisitResult preVisitDirectory(Path d, BasicFileAttributes attrs) {
                    // Path.endsWith compares name elements, so only a directory named exactly .svn
                    // is skipped.
                    return d.endsWith(".svn") ? FileVisitResult.SKIP_SUBTREE : FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    // Without FOLLOW_LINKS, walkFileTree reports a link, even one to a directory,
                    // through visitFile without following it.
                    if (attrs.isSymbolicLink()) {
                        links.add(MergeInfoPath.parse(dir.relativize(file).toString()));
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException e) {
                    // An unreadable entry is skipped so that one failure does not end the walk.
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            // On a failed walk, the links found so far are still returned.
            log.warn("Cannot list links below " + dir + ": " + e.getMessage());
        }
        return links;
    }
}

/*
 * Watches a directory tree for created, deleted and modified entries through a java.nio
 * WatchService. register opens the service, registers the directories below the root and starts a
 * daemon thread running run. That thread takes each signalled key, looks up its directory in keys,
 * turns each raw event into a FileSystemEvent and passes it through accept before handing it to
 * the sink. accept also registers directories created later, so new subtrees are watched as they
 * appear. The keys map is shared by the caller's thread and the watch thread and is only touched
 * under this object's lock; unregister clears it and closes the service, which ends the thread.
 */
package talvatra;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A WatchBackend over a java.nio WatchService: watches every directory below the watch root (new
 * ones as they appear, links not followed, nothing below an SVN administrative directory) on its
 * own thread and hands the accepted events to the sink.
 */
final class NioWatchBackend implements WatchBackend {
    private static final Logger log = LoggerFactory.getLogger("sc.file.monitoring");

    private final Consumer<FileSystemEvent> sink;
    /**
     * Maps each registered key back to its directory, because an event's context is only a name
     * relative to that directory.
     */
    private final Map<WatchKey, Path> keys = new HashMap<>();
    private WatchService service;
    private Path watchRoot;
    private Path declaredRoot;

    NioWatchBackend(@NotNull Consumer<FileSystemEvent> sink) {
        this.sink = sink;
    }

    @Override
    public synchronized boolean register(@NotNull Path watchRoot, @Nullable Path declaredRoot) {
        this.watchRoot = watchRoot;
        this.declaredRoot = declaredRoot;
        try {
            service = FileSystems.getDefault().newWatchService();
            registerTree(watchRoot);
        } catch (IOException e) {
            log.warn("Cannot watch " + watchRoot + ": " + e.getMessage());
            // On a failed walk the keys registered so far are dropped and the service closed, so
            // no thread is started over a half-registered tree.
            unregister(watchRoot);
            return false;
        }
        final Thread thread = new Thread(this::run, "file-monitor " + watchRoot);
        // A daemon thread does not keep the JVM running after the rest of the program ends.
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    @Override
    public synchronized void unregister(Path watchRoot) {
        keys.clear();
        try {
            if (service != null) {
                service.close();
            }
        } catch (IOException e) {
            log.warn("Closing watch of " + watchRoot + ": " + e.getMessage());
        }
    }

    /** Registers a created directory; true if the event lies below the watch root. */
    @Override
    public boolean accept(@NotNull FileSystemEvent event) throws IOException {
        // An overflow event passes without the path check; its path is only the directory whose
        // events were lost.
        if (event.isOverflow()) {
            return true;
        }
        if (!event.getPath().startsWith(watchRoot)) {
            return false;
        }
        // Only a created directory needs registering, and its whole subtree is walked because
        // entries may appear in it before its key exists. NOFOLLOW_LINKS keeps a linked directory
        // from being registered.
        if (event.getKind() == FileSystemEvent.Kind.CREATED && Files.isDirectory(event.getPath(), LinkOption.NOFOLLOW_LINKS)) {
            synchronized (this) {
                registerTree(event.getPath());
            }
        }
        return true;
    }

    @Override
    @Nullable
    public DetectionResult getRoot() {
        return watchRoot != null ? new DetectionResult(watchRoot, declaredRoot) : null;
    }

    @Override
    public synchronized int getCount() {
        return keys.size();
    }

    private void registerTree(@NotNull Path dir) throws IOException {
        Files.walkFileTree(dir, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult preVisitDirectory(Path d, BasicFileAttributes attrs) throws IOException {
                keys.put(d.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
                                    StandardWatchEventKinds.ENTRY_MODIFY), d);
                final Path parent = d.getParent();
                // Each directory is registered before this test, so for root/.svn/pristine the
                // walk registers root/.svn and pristine, then skips everything below pristine
                // because its parent ends with .svn.
                return parent != null && parent.endsWith(".svn") ? FileVisitResult.SKIP_SUBTREE : FileVisitResult.CONTINUE;
            }

            // Returning CONTINUE keeps one vanished or unreadable entry from aborting the walk and
            // failing the whole register call.
            @Override
            public FileVisitResult visitFileFailed(Path file, IOException e) {
                // gone while walking
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private void run() {
        try {
            while (true) {
                // take blocks until a key is signalled, and throws ClosedWatchServiceException
                // once unregister closes the service, which ends the loop.
                final WatchKey key = service.take();
                final Path dir;
                synchronized (this) {
                    dir = keys.get(key);
                }
                for (WatchEvent<?> event : key.pollEvents()) {
                    // Events of a key no longer in keys are still polled so the key can be reset,
                    // but are dropped.
                    if (dir == null) {
                        continue;
                    }
                    final WatchEvent.Kind<?> kind = event.kind();
                    // For example, ENTRY_CREATE with context a.txt on the key of /wc/src becomes
                    // CREATED for /wc/src/a.txt; OVERFLOW has no context, so the directory itself
                    // is used.
                    final FileSystemEvent fsEvent = kind == StandardWatchEventKinds.OVERFLOW
                        ? new FileSystemEvent(dir, FileSystemEvent.Kind.OVERFLOW)
                        : new FileSystemEvent(dir.resolve((Path) event.context()),
                                              kind == StandardWatchEventKinds.ENTRY_CREATE ? FileSystemEvent.Kind.CREATED
                                              : kind == StandardWatchEventKinds.ENTRY_DELETE ? FileSystemEvent.Kind.DELETED
                                              : FileSystemEvent.Kind.MODIFIED);
                    // Failures are caught per event so one bad event does not stop the watch
                    // thread.
                    try {
                        if (accept(fsEvent)) {
                            sink.accept(fsEvent);
                        }
                    } catch (IOException e) {
                        log.warn("Cannot watch " + fsEvent.getPath() + ": " + e.getMessage());
                    } catch (RuntimeException e) {
                        log.error("Handling " + fsEvent + " failed", e);
                    }
                }
                // reset re-arms the key; it returns false once the key is invalid, for example
                // after its directory was deleted, so its mapping is dropped.
                if (!key.reset()) {
                    synchronized (this) {
                        keys.remove(key);
                    }
                }
            }
        } catch (InterruptedException | ClosedWatchServiceException e) {
            log.debug("Stopped watching " + watchRoot);
        }
    }
}

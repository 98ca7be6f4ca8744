package talvatra;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The file-system watches of the program: one watch back end per watched directory tree, whose
 * events go to the handlers registered for it.
 */
public final class CoreMonitor {
    private static final Logger log = LoggerFactory.getLogger("sc.file.monitoring");

    private final Map<Path, WatchBackend> backends = new HashMap<>();
    private final Map<Path, List<CoreWatchHandler>> handlers = new HashMap<>();

    /**
     * Watches the handler's directory tree (below watchRoot, the root it is declared under) for
     * actualPath; false if it cannot be watched.
     */
    public synchronized boolean addWatch(@NotNull Path actualPath, @NotNull Path watchRoot, @NotNull CoreWatchHandler handler) {
        final Path dir = handler.watchRoot;
        if (!backends.containsKey(dir)) {
            final WatchBackend backend = new NioWatchBackend(event -> dispatch(dir, event));
            if (!backend.register(dir, watchRoot)) {
                return false;
            }
            log.debug("Watching " + backend.getCount() + " directories below " + dir + " for " + actualPath);
            backends.put(dir, backend);
        }
        handlers.computeIfAbsent(dir, d -> new CopyOnWriteArrayList<>()).add(handler);
        return true;
    }

    /** Removes the handler; the directory tree is no longer watched once it has no handler. */
    public synchronized void removeWatch(@NotNull Path watchRoot, @NotNull CoreWatchHandler handler) {
        final List<CoreWatchHandler> list = handlers.get(watchRoot);
        if (list == null || !list.remove(handler) || !list.isEmpty()) {
            return;
        }
        handlers.remove(watchRoot);
        backends.remove(watchRoot).unregister(watchRoot);
    }

    private void dispatch(@NotNull Path dir, @NotNull FileSystemEvent event) {
        final List<CoreWatchHandler> list;
        synchronized (this) {
            list = handlers.get(dir);
        }
        if (list != null) {
            for (CoreWatchHandler handler : list) {
                handler.handle(event);
            }
        }
    }
}

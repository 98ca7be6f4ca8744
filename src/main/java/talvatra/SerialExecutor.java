package talvatra;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.Nullable;

/**
 * Runs its tasks one after another on a backing executor, naming the worker thread while a task
 * runs. Queued tasks can be looked at and removed before they start.
 */
public final class SerialExecutor implements Executor {
    private final Executor executor;
    private final String name;
    private final Deque<Runnable> queue = new ArrayDeque<>();
    private boolean active;

    /** owner is not needed; name is given to the thread while it runs a task. */
    public SerialExecutor(Executor executor, @Nullable Object owner, String name) {
        this.executor = executor;
        this.name = name;
    }

    @Override
    public synchronized void execute(Runnable task) {
        queue.add(task);
        if (!active) {
            active = true;
            executor.execute(this::drain);
        }
    }

    /** Nothing queued and nothing running. */
    public synchronized boolean isIdle() {
        return !active && queue.isEmpty();
    }

    /** A copy of the tasks not started yet. */
    public synchronized List<Runnable> getQueue() {
        return new ArrayList<>(queue);
    }

    public synchronized boolean remove(Runnable task) {
        return queue.remove(task);
    }

    private void drain() {
        final Thread thread = Thread.currentThread();
        final String oldName = thread.getName();
        thread.setName(name);
        try {
            while (true) {
                final Runnable task;
                synchronized (this) {
                    task = queue.poll();
                    if (task == null) {
                        active = false;
                        return;
                    }
                }
                try {
                    task.run();
                } catch (RuntimeException e) {
                    LoggerFactory.getLogger("talvatra.transaction.refresh").error(name + " task failed", e);
                }
            }
        } finally {
            thread.setName(oldName);
        }
    }
}

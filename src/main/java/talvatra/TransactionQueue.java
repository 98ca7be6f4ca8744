/*
 * Serializes refresh state changes and passes them on to cache stats. Each listener callback
 * changes the pending map (URL to PendingState) and the errors map (URL to Throwable) under lock,
 * then queues a task that carries immutable copies of both maps. The first thread that finds the
 * queue idle drains it outside the lock and applies each snapshot to the registered caches in
 * order. Progress updates are quiet: consecutive ones share one task whose snapshot is taken late,
 * so a burst of progress produces one stats update with the newest state.
 */
package talvatra;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TransactionQueue implements RefreshListener {
    private final Deque queue = new ArrayDeque();
    private final Object lock = new Object();
    private final RefreshManager refresher;
    /**
     * Keyed by repository URL, so items from different caches at the same URL share one entry.
     */
    private final Map pending;
    private final Map errors;
    /**
     * True while some thread is draining; guarded by lock.
     */
    private boolean running;

    public TransactionQueue(RefreshManager refresher) {
        this.refresher = refresher;
        this.pending = new HashMap();
        this.errors = new HashMap();
    }

    public void onStarted(List items) {
        this.enqueue(() -> {
            for (Object entry : items) {
                CacheItem item = (CacheItem) entry;
                RepositoryUrl url = item.getItem().getUrl();
                // Starting clears any earlier error for the URL and marks it pending with no
                // handle.
                this.pending.put(url, new PendingState(null, false));
                this.errors.put(url, null);
            }
        });
    }

    /**
     * The update flag from callers arrives here as manual.
     */
    public void onProgress(List items, Long handle, boolean manual) {
        this.enqueueQuiet(() -> {
            for (Object entry : items) {
                CacheItem item = (CacheItem) entry;
                this.pending.put(item.getItem().getUrl(), new PendingState(handle, manual));
            }
        });
    }

    /**
     * Called at the end of every task, including success with a null error. The error is recorded
     * first, then the pending state is dropped.
     */
    public void onFailed(List items, Throwable error) {
        this.enqueue(() -> {
            for (Object entry : items) {
                CacheItem item = (CacheItem) entry;
                RepositoryUrl url = item.getItem().getUrl();
                this.errors.put(url, error);
            }

            for (Object entry : items) {
                CacheItem item = (CacheItem) entry;
                this.pending.remove(item.getItem().getUrl());
            }
        });
    }

    /**
     * Reports cancellation while any registered cache's stats say it is busy.
     */
    public boolean isCancelled() {
        for (Object entry : this.refresher.getListeners()) {
            RefreshableCache cache = (RefreshableCache) entry;
            if (cache.getStats().isBusy()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Queues a task with no state change, aimed at one cache, so a newly added cache receives the
     * current snapshot.
     */
    public void submit(RefreshableCache cache) {
        this.enqueueFor(cache, null);
    }

    private void enqueue(Runnable command) {
        this.enqueueTask(null, command, false);
    }

    private void enqueueQuiet(Runnable command) {
        this.enqueueTask(null, command, true);
    }

    private void enqueueFor(RefreshableCache target, Runnable command) {
        this.enqueueTask(target, command, false);
    }

    private void enqueueTask(RefreshableCache target, Runnable command, boolean quiet) {
        boolean drain;
        synchronized (this.lock) {
            // Before a normal change, a trailing quiet task is frozen so it shows the state from
            // before this change.
            if (!quiet) {
                this.flushPending();
            }

            if (command != null) {
                command.run();
            }

            // consecutive quiet updates share one queued task
            QueuedTask tail = (QueuedTask) this.queue.peekLast();
            if (!quiet || tail == null || !tail.isQuiet()) {
                QueuedTask task = new QueuedTask(target, quiet);
                // Normal tasks are snapshotted at once. Quiet tasks are snapshotted when drained
                // or flushed, so they pick up later quiet updates.
                if (!quiet) {
                    this.snapshotState(task);
                }

                this.queue.add(task);
            }

            // Only the thread that sets running to true drains; other threads leave their task for
            // it. A call made from inside a dispatched task therefore has its task queued for the
            // running loop rather than dispatched recursively.
            drain = !this.running;
            if (drain) {
                this.running = true;
            }
        }

        if (drain) {
            this.drain();
        }

    }

    private void drain() {
        Throwable failure = null;

        while (true) {
            QueuedTask task;
            synchronized (this.lock) {
                task = (QueuedTask) this.queue.poll();
                // running is cleared in the same locked step that finds the queue empty. A
                // concurrent enqueue therefore either lands first and is drained here, or starts
                // its own drain.
                if (null == task) {
                    this.running = false;
                    break;
                }

                if (!task.isSnapshotted()) {
                    this.snapshotState(task);
                }
            }

            try {
                this.dispatchTask(task);
            } catch (RuntimeException | Error ex) {
                // The first failure is kept, and later distinct ones are added as suppressed.
                // Draining continues, and the failure is rethrown only once the queue is empty.
                if (null == failure) {
                    failure = ex;
                } else if (failure != ex) {
                    failure.addSuppressed(ex);
                }
            }
        }

        if (failure instanceof RuntimeException) {
            throw (RuntimeException) failure;
        } else if (failure instanceof Error) {
            throw (Error) failure;
        }
    }

    private void flushPending() {
        QueuedTask tail = (QueuedTask) this.queue.peekLast();
        if (null != tail && tail.isQuiet() && !tail.isSnapshotted()) {
            this.snapshotState(tail);
        }

    }

    /**
     * Copies both maps, so later changes do not alter what a queued task applies.
     */
    private void snapshotState(QueuedTask task) {
        task.snapshot(Collections.unmodifiableMap(new HashMap(this.pending)), Collections.unmodifiableMap(new HashMap(this.errors)));
    }

    private void dispatchTask(QueuedTask task) {
        // A targeted task is applied only if that cache is still registered; an untargeted task
        // goes to every registered cache.
        if (null != task.cache) {
            if (this.refresher.getListeners().contains(task.cache)) {
                task.cache.getStats().applyState(task.pending, task.errors);
            }
        } else {
            for (Object entry : this.refresher.getListeners()) {
                RefreshableCache cache = (RefreshableCache) entry;
                cache.getStats().applyState(task.pending, task.errors);
            }
        }
    }
}

/*
 * Schedules refresh work on serial executors. refresh marks the target items as started and hands
 * the groups to an AuthHelper on the main runner. scheduleRefresh runs one CacheRefreshTask per
 * call on the session's own runner for updates, or on the shared query runner for load-only work
 * or once authentication was cancelled. All bookkeeping synchronizes on the RefreshManager passed
 * as lock, the same monitor that guards its cache list.
 */
package talvatra;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class TransactionRefresher {

    private static final Logger LOG = LoggerFactory.getLogger("talvatra.transaction.refresh");
    private final SerialExecutor mainRunner;
    private final SerialExecutor queryRunner;
    @NotNull
    private final Executor executor;
    /**
     * One serial runner per session, created on its first update and kept afterwards.
     */
    private final Map sessionRunners;
    private final RefreshListener listener;
    private final Settings settings;
    private final LogCache logCache;
    private final RefreshManager lock;
    /**
     * A single flag shared with every task and helper; forced or manual refreshes reset it.
     */
    private final AuthCancellation authCancellation;
    // refresh dispatches in progress (see isIdle)
    private int activeCount;

    public TransactionRefresher(
            LogCache logCache, RefreshManager lock,
            RefreshListener listener, Settings settings, @NotNull Executor executor
    ) {
        this.logCache = logCache;
        this.lock = lock;
        this.mainRunner = new SerialExecutor(executor, null, "Transaction-Refresher (main)");
        this.queryRunner = new SerialExecutor(executor, null, "Transaction-Refresher (query)");
        this.executor = executor;
        this.sessionRunners = new HashMap();
        this.listener = listener;
        this.settings = settings;
        this.authCancellation = new AuthCancellation();
    }

    /**
     * Idle means no refresh call is in progress and the main runner and every session runner
     * report idle.
     */
    public boolean isIdle() {
        synchronized (lock) {
            if (activeCount > 0) return false;
            if (!mainRunner.isIdle()) return false;

            for (Object key : sessionRunners.keySet()) {
                SvnSession session = (SvnSession) key;
                SerialExecutor itemExecutor = (SerialExecutor) sessionRunners.get(session);
                if (!itemExecutor.isIdle()) {
                    return false;
                }
            }

            return true;
        }
    }

    public void refresh(List groups, @NotNull RefreshParams params, List targetKeys) {
        RefreshType type = params.getType();
        if (type == RefreshType.UPDATE_FORCED || type == RefreshType.UPDATE_MANUAL) {
            LOG.debug("Enabling Transactions update again (refreshType=" + type + ")");
            this.authCancellation.setCancelled(false);
        }

        // activeCount covers onStarted and the hand-off, so isIdle stays false during that window.
        synchronized (lock) {
            this.activeCount++;
        }

        try {
            listener.onStarted(targetKeys);
            mainRunner.execute(new AuthHelper(groups, targetKeys, logCache, listener, settings, this, params, authCancellation));
        } finally {
            synchronized (lock) {
                this.activeCount--;
            }
        }
    }

    public void scheduleRefresh(SvnSession session, List items, Map groupOfItem, RefreshParams params) {
        SerialExecutor itemExecutor;
        synchronized (lock) {
            String name = session.getName();

            // For example, UPDATE_AUTO with no cancellation goes to the session runner, while
            // LOAD_ONLY, or any type once authentication is cancelled, goes to queryRunner.
            if (params.getType() != RefreshType.LOAD_ONLY && !this.authCancellation.isCancelled()) {
                itemExecutor = (SerialExecutor) this.sessionRunners.computeIfAbsent(session, (k) ->
                        new SerialExecutor(this.executor, null, "Transaction-Refresher (" + name + ")"));
            } else {
                itemExecutor = this.queryRunner;
            }

            // Drops tasks for the same session still queued on that runner, so the newest request
            // replaces them.
            reconfigureQueue(itemExecutor, session);
        }

        listener.onStarted(items);
        itemExecutor.execute(new CacheRefreshTask(session, items, groupOfItem, params, listener, settings, authCancellation));
    }

    /**
     * Every queued runnable must be a CacheRefreshTask; sessions are matched by identity.
     */
    private static void reconfigureQueue(SerialExecutor itemExecutor, SvnSession session) {
        boolean modified = false;

        for (Runnable runnable : itemExecutor.getQueue()) {
            CacheRefreshTask task = (CacheRefreshTask) runnable;
            if (task.getSession() == session) {
                itemExecutor.remove(task);
                modified = true;
            }
        }

        if (modified) {
            LOG.info("Reconfigured runnable queue for cache " + session.getName() + ".");
        }
    }
}

package talvatra;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs jobs of a dialog on a thread of their own while the panel is active, and shows the running
 * job's title through its host (on the executor, the UI one). Deactivating cancels the running job.
 */
public class JobPanel {
    private static final Logger log = LoggerFactory.getLogger("talvatra.job");
    private final JobPanelHost host;
    private final boolean sidebarVisible;
    private final Executor executor;
    private volatile boolean active;
    private String title;

    /** alwaysUnsized: the panel never changes the host's size (kept for callers; no sizing here). */
    public JobPanel(@NotNull JobPanelHost host, boolean sidebarVisible, boolean alwaysUnsized, @NotNull Executor executor) {
        this.host = host;
        this.sidebarVisible = sidebarVisible;
        this.executor = executor;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    /** Runs job on a thread of its own; with showTitle the title is shown while it runs. */
    public void runJob(@NotNull String title, @Nullable String details, @NotNull Job job, boolean showTitle) {
        if (!active) {
            return;
        }
        final boolean visible = showTitle && sidebarVisible;
        if (visible) {
            onPanelVisibility(true, title);
        }
        final Thread thread = new Thread(() -> {
            try {
                job.run(() -> !active);
            } catch (Exception e) {
                log.error("job failed: " + title, e);
            } finally {
                if (visible && active) {
                    executor.execute(() -> onPanelVisibility(false));
                }
            }
        }, "job: " + title);
        thread.setDaemon(true);
        thread.start();
    }

    private void onPanelVisibility(boolean visible, String title) {
        this.title = title;
        onPanelVisibility(visible);
    }

    /** The running job's title is shown (true) or taken away (false); on the SWT thread. */
    protected void onPanelVisibility(boolean visible) {
        host.setJobStatus(visible ? title : null);
    }
}

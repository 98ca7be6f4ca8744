package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Turns SVN jobs into jobs: the environment is closed afterwards and a failure is shown to the user.
 */
public final class SvnJobs {
    private static final Logger log = LoggerFactory.getLogger("talvatra.job");

    private SvnJobs() {
    }

    @NotNull
    public static Job wrap(@NotNull SvnJob job, @NotNull ActionContext environment, @NotNull Authentication authentication) {
        return sink -> {
            try (environment) {
                job.run(environment, sink);
            } catch (Exception e) {
                log.error("SVN job failed", e);
                if (!authentication.isDisposed()) {
                    ConfirmationDialogs.showMessage(null, "Error", "The operation failed.", e.getMessage(), true, authentication.getShell());
                }
            }
        };
    }
}

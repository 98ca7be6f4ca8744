package talvatra;

import java.util.concurrent.Executor;

/**
 * The executor that background work of the program runs on.
 */
public final class ThreadPoolSetup {
    private static Executor executor = Runnable::run;

    private ThreadPoolSetup() {
    }

    public static void configure(Executor defaultExecutor) {
        executor = defaultExecutor;
    }

    public static Executor getExecutor() {
        return executor;
    }
}

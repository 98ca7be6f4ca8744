package talvatra;

/**
 * Where the SVN operations of a selection run (off the UI thread).
 */
public interface ExecutionFactory extends java.util.concurrent.Executor {
    /** Each operation on a daemon thread of its own. */
    ExecutionFactory THREAD = command -> {
        final Thread thread = new Thread(command, "svn operation");
        thread.setDaemon(true);
        thread.start();
    };
}

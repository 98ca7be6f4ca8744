package talvatra;

/**
 * Receives the progress of a running SVN task: a status text and done/total counts.
 */
public interface Repository {
    Repository NONE = (done, total) -> {
    };

    void report(int done, int total);

    default void setText(String text) {
    }
}

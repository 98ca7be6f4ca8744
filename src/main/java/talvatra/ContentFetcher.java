package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches the text shown for an item (e.g. the log message of a repository revision) into a sink.
 */
public interface ContentFetcher {
    /**
     * @param source   where the text lies, e.g. a repository URL
     * @param key      which text of the source, e.g. a revision number
     * @param full     false for the first line only (a table cell), true for the whole text
     */
    void fetch(@NotNull Object source, Object key, boolean full, @NotNull MessageSink sink);
}

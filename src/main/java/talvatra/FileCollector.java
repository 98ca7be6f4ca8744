package talvatra;

import java.util.Collection;

/**
 * Lists the files below a tree node: the ones to show go to shown, every file met goes to all.
 * The result is left to the implementation (null when there is none).
 */
@FunctionalInterface
public interface FileCollector {
    Object collect(Object node, Collection shown, Collection all);
}

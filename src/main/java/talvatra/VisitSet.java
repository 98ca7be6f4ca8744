package talvatra;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

/**
 * The directories a scan has already visited, shared between the scans of several roots.
 */
public final class VisitSet {
    private final RootSet roots;
    private final Set<Path> visited = new HashSet<>();

    public VisitSet(RootSet roots) {
        this.roots = roots;
    }

    public RootSet getRoots() {
        return roots;
    }

    /** Marks path as visited; false if it was visited before. */
    public synchronized boolean visit(Path path) {
        return visited.add(path.toAbsolutePath().normalize());
    }
}

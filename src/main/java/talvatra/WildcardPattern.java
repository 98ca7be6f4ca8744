package talvatra;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;

/**
 * A Subversion ignore glob ("*.log", "build?") that tests names; it prints as the glob.
 */
public final class WildcardPattern implements Predicate<String> {
    private final String glob;

    public WildcardPattern(@NotNull String glob) {
        this.glob = glob;
    }

    @Override
    public boolean test(String name) {
        return DefaultSVNOptions.matches(glob, name);
    }

    @Override
    public String toString() {
        return glob;
    }
}

package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Subversion's settings for all working copies: the global ignore patterns of the SVN configuration.
 */
public final class GlobalSettings {
    @NotNull
    public List<String> getGlobalIgnores() {
        return List.of(SVNWCUtil.createDefaultOptions(true).getIgnorePatterns());
    }
}

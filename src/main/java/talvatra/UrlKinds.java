package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Names the kind of place a URL is, used as the title of a change tree's root: the repository
 * root, else the URL's last segment.
 */
public final class UrlKinds {
    public static final UrlKinds DEFAULT = new UrlKinds();

    public @NotNull String kindOf(@NotNull RepositoryUrl url) {
        return url.equals(url.getRepoRoot()) ? "/" : url.getName();
    }
}

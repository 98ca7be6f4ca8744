package talvatra;

/**
 * Pairs an SVN target with its repository URL.
 */
public class PathRevision {
    private final SvnTarget location;
    private final RepositoryUrl url;

    public PathRevision(SvnTarget location, RepositoryUrl url) {
        this.location = location;
        this.url = url;
    }

    public SvnTarget getLocation() {
        return location;
    }

    public RepositoryUrl getUrl() {
        return url;
    }
}

package talvatra;

/**
 * Pairs an SVN target with its repository URL.
 */
public class PathRevision {
    private final SvnTarget location;
    private final RepositoryUrl revision;

    public PathRevision(SvnTarget location, RepositoryUrl revision) {
        this.location = location;
        this.revision = revision;
    }

    public SvnTarget getLocation() {
        return location;
    }

    public RepositoryUrl getRevision() {
        return revision;
    }
}

package talvatra;

import org.apache.subversion.javahl.types.Revision;
import org.jetbrains.annotations.NotNull;

/**
 * Which version of a working file a filtered diff compares it with: its BASE (the pristine copy)
 * or the repository's HEAD.
 */
public enum Filter {
    BASE(Revision.BASE), HEAD(Revision.HEAD);

    private final Revision revision;

    Filter(Revision revision) {
        this.revision = revision;
    }

    @NotNull
    public Revision getRevision() {
        return revision;
    }
}

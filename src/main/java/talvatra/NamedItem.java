package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A row of a revision list, named by its URL at its revision.
 */
public interface NamedItem {
    @NotNull
    RevisionLocation getRevisionNumber();
}

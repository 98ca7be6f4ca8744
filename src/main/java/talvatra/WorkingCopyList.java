package talvatra;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The working-copy models a refresh covers.
 */
public final class WorkingCopyList extends ArrayList<WorkingCopySelection> {
    public WorkingCopyList(Collection<WorkingCopySelection> selections) {
        super(selections);
    }
}

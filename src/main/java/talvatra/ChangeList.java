package talvatra;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * The operations of a commit, in order.
 */
public final class ChangeList extends ArrayList<Operation> {
    public ChangeList() {
    }

    public ChangeList(@NotNull Collection<? extends Operation> operations) {
        super(operations);
    }

    /** Puts the operations of other in front of these. */
    public void insertAll(@NotNull ChangeList other) {
        addAll(0, other);
    }
}

package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the action buttons (label and id) a notification offers, in the order added.
 */
public final class ActionBuilder {
    final List<String[]> actions = new ArrayList<>();

    public void addAction(@NotNull String label, @NotNull String id) {
        actions.add(new String[] {label, id});
    }
}

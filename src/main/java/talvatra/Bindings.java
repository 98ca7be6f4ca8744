package talvatra;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key bindings of one frame: SWT accelerator to action.
 */
public final class Bindings {
    private final Map<Integer, Action> byKey = new HashMap<>();

    public void put(int accelerator, @NotNull Action action) {
        byKey.put(accelerator, action);
    }

    @Nullable
    public Action get(int accelerator) {
        return byKey.get(accelerator);
    }
}

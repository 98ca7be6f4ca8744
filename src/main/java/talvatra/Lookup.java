package talvatra;

import java.util.List;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binary search in a sorted list.
 */
public final class Lookup {
    private Lookup() {
    }

    /**
     * The element for which comparison gives 0, or null. The list is sorted so that comparison
     * grows along it (negative before the element looked for, positive after it).
     */
    @Nullable
    public static Object find(@NotNull List<?> sorted, @NotNull ToIntFunction<Object> comparison) {
        int low = 0;
        int high = sorted.size() - 1;
        while (low <= high) {
            final int middle = (low + high) >>> 1;
            final int result = comparison.applyAsInt(sorted.get(middle));
            if (result == 0) {
                return sorted.get(middle);
            }
            if (result < 0) {
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        return null;
    }
}

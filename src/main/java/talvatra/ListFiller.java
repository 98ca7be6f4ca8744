package talvatra;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * Hands out per-line data of both sides: each consumer gets a line index and that line's list.
 */
public interface ListFiller {
    void fill(BiConsumer<Integer, List<?>> left, BiConsumer<Integer, List<?>> right, int leftLength, int rightLength);
}

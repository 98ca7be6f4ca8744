package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the name of an element (e.g. to sort by).
 */
public interface NameSource {
    @NotNull
    String getName(Object element);
}

package talvatra;

import java.util.LinkedHashSet;

/**
 * A set keeping the order in which its elements were added.
 */
public class LinkedSet<E> extends LinkedHashSet<E> {
}

package talvatra;

import java.util.Comparator;

import org.jetbrains.annotations.Nullable;

/**
 * Comparison helpers; null sorts first.
 */
public final class Comparators {
    /** Case-insensitive, then case-sensitive for names differing only in case. */
    public static final Comparator<String> ALPHABETICAL = String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder());

    private Comparators() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(@Nullable Comparable a, @Nullable Comparable b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    public static int compare(String a, String b) {
        return compare((Comparable<String>) a, b);
    }

    /** The result of an ascending comparison, reversed for descending order. */
    public static int applyOrder(int result, boolean ascending) {
        return ascending ? result : -result;
    }

    public static int compareLongs(long a, long b) {
        return Long.compare(a, b);
    }

    /** Null first; two values as their natural order. */
    public static int compareNullable(@Nullable Object a, @Nullable Object b) {
        return compare((Comparable) a, (Comparable) b);
    }

    /** Null before non-null; two non-null values are equal here, to be compared further. */
    public static int compare(@Nullable Object a, @Nullable Object b) {
        return a == null || b == null ? compareNullable(a, b) : 0;
    }
}

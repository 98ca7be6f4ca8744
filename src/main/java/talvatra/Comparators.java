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
}

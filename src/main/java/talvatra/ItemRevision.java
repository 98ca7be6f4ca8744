/*
 * Wraps a revision number in which any negative value means HEAD, converts it to a JavaHL
 * Revision, and compares and hashes by the stored number alone.
 */
package talvatra;

import org.apache.subversion.javahl.types.Revision;

/**
 * A revision an item is read at: a number, or HEAD.
 */
public final class ItemRevision {
    public static final ItemRevision HEAD = new ItemRevision(-1);

    private final long number;

    private ItemRevision(long number) {
        this.number = number;
    }

    /**
     * Every negative number maps to the shared HEAD instance, so of(-5) returns HEAD with number
     * -1 and equals ItemRevision.HEAD.
     */
    public static ItemRevision of(long number) {
        return number < 0 ? HEAD : new ItemRevision(number);
    }

    public boolean isHead() {
        return number < 0;
    }

    public long getNumber() {
        return number;
    }

    public Revision toJavahl() {
        return isHead() ? Revision.HEAD : Revision.getInstance(number);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemRevision && ((ItemRevision) o).number == number;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(number);
    }

    @Override
    public String toString() {
        return isHead() ? "HEAD" : String.valueOf(number);
    }
}

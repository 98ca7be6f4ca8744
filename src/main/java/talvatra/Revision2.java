package talvatra;

import org.apache.subversion.javahl.types.Revision;

/**
 * A revision an item is read at: a number, or HEAD.
 */
public final class Revision2 {
    public static final Revision2 HEAD = new Revision2(-1);

    private final long number;

    private Revision2(long number) {
        this.number = number;
    }

    public static Revision2 of(long number) {
        return number < 0 ? HEAD : new Revision2(number);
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
        return o instanceof Revision2 && ((Revision2) o).number == number;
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

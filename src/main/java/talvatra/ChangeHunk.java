/*
 * Holds the start and end positions of one changed run on the old and new side, with getters
 * returning each record component.
 */
package talvatra;

/**
 * A changed run of a text compare.
 */
public record ChangeHunk(int oldStart, int oldEnd, int newStart, int newEnd) implements Hunk {
    public int getOldStart() {
        return oldStart;
    }

    public int getOldEnd() {
        return oldEnd;
    }

    public int getNewStart() {
        return newStart;
    }

    public int getNewEnd() {
        return newEnd;
    }
}

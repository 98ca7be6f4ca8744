package talvatra;

import java.util.List;

/**
 * The rows of one layout: a side's lines, or the base, where unchanged lines appear once and each
 * changed run shows its left lines, then its right lines. Each row knows its left and right line
 * (-1 when absent) and its base row (the "original" index).
 */
public final class LineSide {
    private final String[] texts;
    private final int[] original;
    private final int[] left;
    private final int[] right;
    private final List<?>[] inline;
    private final int leftCount;
    private final int rightCount;

    LineSide(String[] texts, int[] original, int[] left, int[] right, List<?>[] inline, int leftCount, int rightCount) {
        this.texts = texts;
        this.original = original;
        this.left = left;
        this.right = right;
        this.inline = inline;
        this.leftCount = leftCount;
        this.rightCount = rightCount;
    }

    public int getLineCount() {
        return texts.length;
    }

    public int getLeftLineCount() {
        return leftCount;
    }

    public int getRightLineCount() {
        return rightCount;
    }

    public int getOriginalIndex(int row) {
        return original[row];
    }

    public int getLeftIndex(int row) {
        return left[row];
    }

    public int getRightIndex(int row) {
        return right[row];
    }

    public String getText(int row) {
        return texts[row];
    }

    /** Rows shown below this one; none in a plain text compare. */
    public Object[] getExtras(int row) {
        return new Object[0];
    }

    /** The changed ranges {start, end} inside the row's text, or null. */
    public List<?> getInline(int row) {
        return inline[row];
    }
}

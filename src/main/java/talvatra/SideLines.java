package talvatra;

import java.util.BitSet;

/**
 * The shown rows of one layout: a text row per visible line, a meta row per folded run
 * (its extras entry is a HunkMarker), with the maps between shown rows and layout lines.
 */
public final class SideLines {
    public final int lineCount;
    public final LineKind[] kinds;
    public final int[] offsets;
    public final int[] mappedToOriginal;
    public final int[] originalToMapped;
    public final String[] texts;
    public final Object[] extras;
    public final int[] leftToMapped;
    public final int[] rightToMapped;
    public final BitSet visibleLines;
    public final LabelMap labels;

    public SideLines(int lineCount, LineKind[] kinds, int[] offsets, int[] mappedToOriginal, int[] originalToMapped, String[] texts, Object[] extras, int[] leftToMapped, int[] rightToMapped, BitSet visibleLines, LabelMap labels) {
        this.lineCount = lineCount;
        this.kinds = kinds;
        this.offsets = offsets;
        this.mappedToOriginal = mappedToOriginal;
        this.originalToMapped = originalToMapped;
        this.texts = texts;
        this.extras = extras;
        this.leftToMapped = leftToMapped;
        this.rightToMapped = rightToMapped;
        this.visibleLines = visibleLines;
        this.labels = labels;
    }
}

/*
 * Carries, unchanged after construction, the side snapshots and the options, mode, read-only flag,
 * folding mode and highlighting choices a compare is displayed with. toString lists every setting
 * except the sides.
 */
package talvatra;

import java.util.List;

/**
 * The settings a compare is shown with.
 */
public final class DiffState {
    /**
     * Stored as passed in.
     */
    public final List<SideSnapshot> sides;
    public final CompareOptions options;
    public final DiffMode mode;
    public final boolean readOnly;
    public final FoldingMode foldingMode;
    public final boolean highlightChanges;
    public final boolean treatHtmlAsText;

    public DiffState(List<SideSnapshot> sides, CompareOptions options, DiffMode mode, boolean readOnly, FoldingMode foldingMode, boolean highlightChanges, boolean treatHtmlAsText) {
        this.sides = sides;
        this.options = options;
        this.mode = mode;
        this.readOnly = readOnly;
        this.foldingMode = foldingMode;
        this.highlightChanges = highlightChanges;
        this.treatHtmlAsText = treatHtmlAsText;
    }

    @Override
    public String toString() {
        return "options=" + options + ";mode=" + mode + ";readOnly=" + readOnly + ";folding=" + foldingMode + ";highlightChanges=" + highlightChanges + ";treatHtmlAsText=" + treatHtmlAsText;
    }
}

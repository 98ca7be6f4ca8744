package talvatra;

import java.util.List;

/**
 * Per-side hints given with the input (for example lines to show first); EMPTY has none.
 */
public record SideHints(List<?> leftHints, List<?> rightHints) {
    public static final SideHints EMPTY = new SideHints(List.of(), List.of());

    public List<?> getLeftHints() {
        return leftHints;
    }

    public List<?> getRightHints() {
        return rightHints;
    }
}

package talvatra;

/**
 * What DiffModel computed for one input: the comparison, the inline changes and the adjustments.
 */
public record Analysis(ComparisonInfo comparison, ListFiller inlineChanges, AdjustmentResult adjustments) {
    public ComparisonInfo getComparison() {
        return comparison;
    }

    public ListFiller getInlineChanges() {
        return inlineChanges;
    }

    public AdjustmentResult getAdjustments() {
        return adjustments;
    }
}

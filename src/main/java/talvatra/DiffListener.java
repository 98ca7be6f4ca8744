package talvatra;

/**
 * Told when a compare model's contents change; may add adjustment blocks to a computed diff.
 */
public interface DiffListener {
    void changed();

    void updated(Object calculationData);

    default AdjustmentResult computeAdjustments(Object calculationData, DiffResult result, CancelChecker cancel) throws CancelledException {
        return AdjustmentResult.EMPTY;
    }
}

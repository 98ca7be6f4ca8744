package talvatra;

/**
 * For a dialog whose commit is disabled: no output step, the fixed options are kept.
 */
public final class DisabledSelectionStrategy extends DefaultSelectionStrategy {
}

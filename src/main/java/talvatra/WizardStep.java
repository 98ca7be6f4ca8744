package talvatra;

/**
 * A page of a {@link WizardDialog}: what the dialog selects, enables and moves between.
 */
public interface WizardStep {
    /** The title shown in the dialog's page list. */
    String getName();
}

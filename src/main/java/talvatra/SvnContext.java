package talvatra;

/**
 * Shared services handed to views and dialogs.
 */
public interface SvnContext {
    Project getProject();

    Theme getTheme();

    Callbacks getCallbacks();

    BranchModel getBranchModel();

    RevisionCache getRevisionCache();

    StatusModel getStatusModel();

    com.miratra.talvatra.Preferences getPreferences();
}

/*
 * Gives access to the project, theme, callbacks, models, revision cache and preferences of one SVN
 * session.
 */
package talvatra;

public interface SvnContext {
    Project getProject();

    Theme getTheme();

    Callbacks getCallbacks();

    BranchModel getBranchModel();

    RevisionCache getRevisionCache();

    WorkingCopySelection getStatusModel();

    Options getPreferences();
}

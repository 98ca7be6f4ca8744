/*
 * Callback interface for views that refresh after update state changes.
 */
package talvatra;

public interface UpdateView {
  void refresh();

  void applyUpdateState(RefreshType refreshType, boolean fullRefresh);
}

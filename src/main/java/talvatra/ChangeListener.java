/*
 * Receives targets reported as added, as removed, or as changed at a given depth.
 */
package talvatra;

public interface ChangeListener {
  void onAdded(SvnTarget target);
  void onRemoved(SvnTarget target);
  void onChanged(SvnTarget target, Depth depth);
}

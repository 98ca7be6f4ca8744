/*
 * Receives revision references through onItem and a completion signal through onDone.
 */
package talvatra;

public interface ItemHandler {
  void onItem(RevisionRef revisionRef);

  void onDone();
}

/*
 * Contract for a remote channel: it registers an item handler, answers named requests with a
 * RemoteResult, and closes.
 */
package talvatra;

public interface RemoteCallbacks {
  void setItemHandler(ItemHandler itemHandler);

  RemoteResult request(String action, RemoteRequest request);

  void close();
}

package talvatra;

import org.apache.subversion.javahl.callback.ClientNotifyCallback;

/**
 * Receives javahl client notifications (one per item an operation touches).
 */
public interface ClientNotifyListener extends ClientNotifyCallback {
}

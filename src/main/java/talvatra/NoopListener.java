package talvatra;

import org.apache.subversion.javahl.ClientNotifyInformation;

/**
 * A notification listener that ignores every notification.
 */
public final class NoopListener implements ClientNotifyListener {
    @Override
    public void onNotify(ClientNotifyInformation info) {
    }
}

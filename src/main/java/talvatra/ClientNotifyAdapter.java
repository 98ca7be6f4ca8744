package talvatra;

import org.apache.subversion.javahl.ClientNotifyInformation;

/**
 * ClientNotifyListener that ignores every notification; subclasses override what they need.
 */
public abstract class ClientNotifyAdapter implements ClientNotifyListener {
    @Override
    public void onNotify(ClientNotifyInformation info) {
    }
}

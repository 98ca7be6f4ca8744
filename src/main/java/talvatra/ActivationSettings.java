/*
 * A read-only holder of the client id it is given, with name and version taken from AppInfo and
 * AppConfig; the edition falls back to "standard" when the edition setting is unset.
 */
package talvatra;

/**
 * How this installation identifies itself to the licence and update servers.
 */
public final class ActivationSettings {
    private final String clientId;

    public ActivationSettings(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        return AppInfo.getProductToken();
    }

    public String getClientVersion() {
        return AppConfig.version;
    }

    public String getVersion() {
        return getClientVersion();
    }

    public String getEditionName() {
        return AppConfig.getString("edition", "standard");
    }
}

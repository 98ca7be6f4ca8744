package talvatra;

/**
 * Names of the program as shown to users and sent to servers.
 */
public final class AppInfo {
    private AppInfo() {
    }

    public static String getName() {
        return "Talvatra";
    }

    public static String getProductName() {
        return getName();
    }

    public static String getProductToken() {
        return "talvatra";
    }

    /** The support address that users write to. */
    public static String getSupportAddress() {
        return AppConfig.getString("support.email", "support@localhost");
    }

    /** The user's e-mail address (setting {@code user.email}), empty when not set. */
    public static String getEmail() {
        return AppConfig.getString("user.email", "");
    }
}

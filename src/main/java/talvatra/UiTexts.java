package talvatra;

/**
 * Titles of the preferences dialog and its pages.
 */
public final class UiTexts {
    private UiTexts() {
    }

    public static String getPreferencesTitle() {
        return "Preferences";
    }

    public static String getGeneralPageTitle() {
        return "General";
    }

    public static String getAuthenticationPageTitle() {
        return "Authentication";
    }
}

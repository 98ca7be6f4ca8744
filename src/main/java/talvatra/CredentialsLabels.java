/*
 * Supplies the fixed English captions for the credentials table, its columns, its actions and the
 * save options, each from its own static getter.
 */
package talvatra;

public final class CredentialsLabels {
    public static String getDeleteLabel() {
        return "Delete";
    }

    public static String getShowPasswordLabel() {
        return "Show Password";
    }

    public static String getRealmLabel() {
        return "Realm";
    }

    /**
     * RealmColumn uses this caption as its header, even though that column shows password state.
     */
    public static String getPasswordLabel() {
        return "Password/Passphrase";
    }

    public static String getRepositoryLabel() {
        return "Repository";
    }

    /**
     * Returns the same text as getRepositoryLabel, so the two captions read alike but are fetched
     * through separate getters.
     */
    public static String getRepositoryColumnLabel() {
        return "Repository";
    }

    public static String getUserNameLabel() {
        return "User Name";
    }

    public static String getLastUsedAtLabel() {
        return "Last Used At";
    }

    public static String getSavePasswordLabel() {
        return "Save password";
    }

    public static String getSavePassphraseLabel() {
        return "Save passphrase";
    }
}

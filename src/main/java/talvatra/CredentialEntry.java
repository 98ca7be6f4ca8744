package talvatra;

import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One saved Subversion login: realm, user name (null: anonymous), whether the password is saved,
 * the working copies it was used for and when it was last used.
 */
public final class CredentialEntry implements StoredCredentials {
    private final String realm;
    @Nullable
    private final String userName;
    private final PasswordState passwordState;
    private final Set<String> localPaths;
    @Nullable
    private final Date lastUsed;

    public CredentialEntry(@NotNull String realm, @Nullable String userName, @NotNull PasswordState passwordState,
                           @NotNull Set<String> localPaths, @Nullable Date lastUsed) {
        this.realm = realm;
        this.userName = userName;
        this.passwordState = passwordState;
        this.localPaths = new TreeSet<>(localPaths);
        this.lastUsed = lastUsed;
    }

    @Override
    @NotNull
    public String getRealm() {
        return realm;
    }

    @Override
    @Nullable
    public String getUserName() {
        return userName;
    }

    @NotNull
    public PasswordState getPasswordState() {
        return passwordState;
    }

    @NotNull
    public Set<String> getLocalPaths() {
        return localPaths;
    }

    @Nullable
    public Date getLastUsed() {
        return lastUsed;
    }
}

package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * Holds one set of stored credentials, which may be null, for callers to read and replace.
 */
public interface CredentialsTarget {
    @Nullable
    StoredCredentials getCredentials();

    void setCredentials(StoredCredentials credentials);
}

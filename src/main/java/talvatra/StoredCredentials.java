package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Credentials kept in the {@link AuthenticationStore}: the realm they are for and the user name.
 */
public interface StoredCredentials {
    @NotNull
    String getRealm();

    @Nullable
    String getUserName();
}

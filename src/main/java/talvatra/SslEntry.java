package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A server certificate accepted permanently: the realm, the certificate's host names and its
 * fingerprint (hex).
 */
public record SslEntry(@NotNull String realm, @NotNull String hostNames, @NotNull String fingerprint) {
}

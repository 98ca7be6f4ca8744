/*
 * Wraps an evaluation token and exposes only its expiry date; only code in this package can create
 * one.
 */
package talvatra;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public final class EvaluationLicense {
    private final EvaluationToken token;

    EvaluationLicense(@NotNull EvaluationToken newToken) {
        token = newToken;
    }

    public @NotNull Date getExpiryDate() {
        return token.getExpiryDate();
    }
}

/*
 * Contract for a parsed evaluation token: its expiry date and raw encoded bytes.
 */
package talvatra;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface EvaluationToken {
    @NotNull Date getExpiryDate();

    @NotNull byte[] getEncodedData();
}

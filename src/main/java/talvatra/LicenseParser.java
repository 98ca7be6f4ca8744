/*
 * Reads an evaluation token as properties text and accepts it only once the licence server
 * confirms it. parseEvaluation first requires a parsable expiry date, then sends the token's raw
 * bytes to the server's evaluation/verify path; every failure, local or remote, becomes a
 * LicenseFormatException. The token returned exposes that expiry and the same bytes.
 */
package talvatra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import com.miratra.sc.application.util.ScVmType;

/**
 * Reads evaluation tokens ({@code expiry=yyyy-MM-dd} and the server's data); a token counts
 * only when the licence server confirms it.
 */
public final class LicenseParser {
    private final String userAgent;
    private final String clientId;
    private final LicenseTransport transport;

    private LicenseParser(String userAgent, String clientId, LicenseTransport transport) {
        this.userAgent = userAgent;
        this.clientId = clientId;
        this.transport = transport;
    }

    public static LicenseParser create(String userAgent, String clientId, String clientVersion, LicenseCatalog catalog,
                                       ScVmType vmType, LicenseTransport transport) {
        return new LicenseParser(userAgent, clientId, transport);
    }

    public EvaluationToken parseEvaluation(byte[] data) throws LicenseFormatException {
        final Properties values = new Properties();
        final Date expiry;
        try {
            values.load(new ByteArrayInputStream(data));
            // A missing expiry falls back to "", which fails to parse, so a token without one is
            // rejected.
            expiry = new SimpleDateFormat("yyyy-MM-dd").parse(values.getProperty("expiry", ""));
        } catch (IOException | ParseException e) {
            throw new LicenseFormatException("Invalid evaluation data: " + e.getMessage());
        }
        final String url = AppConfig.getString("licenseServerUrl", LicenseServerClient.getDefaultUrl(AppInfo.getProductName()));
        try {
            // The server's answer is not read; only the absence of an exception counts as
            // confirmation. The configured URL is used as given, with no slash added before the
            // path.
            transport.request(URI.create(url + "evaluation/verify?client=" + clientId).toURL(), data);
        } catch (LicenseServerException e) {
            throw new LicenseFormatException("The license server refused the evaluation (" + e.getCode() + "): " + e.getMessage());
        } catch (IOException | IllegalArgumentException e) {
            throw new LicenseFormatException("The license server could not be reached: " + e.getMessage());
        }
        return new EvaluationToken() {
            @Override
            public Date getExpiryDate() {
                return expiry;
            }

            @Override
            public byte[] getEncodedData() {
                // The same array that was passed in and verified is handed back, not a copy.
                return data;
            }
        };
    }
}

/*
 * Fetches a user's licence file from an on-premise server and checks that the server answers.
 * Every request is built as a relative path under the base URL and sent through the transport;
 * request sorts the failures: a malformed URL becomes LicenseFormatException, 401 and 403 become
 * LicenseRejectedException, other error codes pass through, and an unreachable server becomes
 * LicenseServerException with code 0. fetch then parses the answer through the store.
 */
package talvatra;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.miratra.sc.application.util.ScVmType;

/**
 * Fetches the licence file of a user from an on-premise licence server.
 */
public final class LicenseFetcher {
    private final String serverUrl;
    private final String clientId;
    private final String clientName;
    private final LicenseStore store;
    private final LicenseTransport transport;

    private LicenseFetcher(String serverUrl, String clientId, String clientName, LicenseStore store, LicenseTransport transport) {
        // The trailing slash is added so the relative paths join as a new segment: a base ending
        // in "lic" becomes "lic/", and "ping" then follows it instead of being glued onto "lic".
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        this.clientId = clientId;
        this.clientName = clientName;
        this.store = store;
        this.transport = transport;
    }

    public static LicenseFetcher create(String serverUrl, String userAgent, String clientId, String clientName, String clientVersion,
                                        LicenseCatalog catalog, ScVmType vmType, LicenseStore store, LicenseTransport transport, Map properties) {
        return new LicenseFetcher(serverUrl, clientId, clientName, store, transport);
    }

    public LicenseFile fetch(String email) throws LicenseRejectedException, LicenseServerException, LicenseFormatException {
        // Each query value is URL-encoded as UTF-8, so an "@" in the e-mail address is sent as
        // "%40" and cannot break the query.
        final byte[] data = request("license?email=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
            + "&client=" + URLEncoder.encode(clientId, StandardCharsets.UTF_8) + "&name=" + URLEncoder.encode(clientName, StandardCharsets.UTF_8));
        try {
            return store.parse(data);
        } catch (LicenseLoadException e) {
            throw new LicenseFormatException(e.getMessage());
        }
    }

    /** Checks that the server answers. */
    public void verify() throws LicenseFormatException {
        try {
            // The answer's body is discarded; any successful answer counts. Rejection and server
            // errors are both rewrapped, so callers handle one exception type.
            request("ping");
        } catch (LicenseRejectedException | LicenseServerException e) {
            throw new LicenseFormatException(e.getMessage());
        }
    }

    private byte[] request(String path) throws LicenseRejectedException, LicenseServerException, LicenseFormatException {
        final URL url;
        try {
            // URI.create throws IllegalArgumentException for a malformed string, and toURL throws
            // an IOException subtype for a URI it can't turn into a URL.
            url = URI.create(serverUrl + path).toURL();
        } catch (IOException | IllegalArgumentException e) {
            throw new LicenseFormatException("Invalid license server URL " + serverUrl);
        }
        try {
            return transport.request(url, null);
        } catch (LicenseServerException e) {
            if (e.getCode() == HttpURLConnection.HTTP_FORBIDDEN || e.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // The HTTP code is kept at the front of the message, e.g. "403 ...".
                throw new LicenseRejectedException(e.getCode() + " " + e.getMessage());
            }
            throw e;
        } catch (IOException e) {
            // Code 0 marks that no HTTP answer came back at all.
            throw new LicenseServerException(0, "The license server " + serverUrl + " could not be reached: " + e.getMessage());
        }
    }
}

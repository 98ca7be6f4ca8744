/*
 * Sends one request to a license server URL and returns the raw response body. Connect and read
 * timeouts and the user agent come from the transport config. A non-null body turns the request
 * into a POST. Any status other than 200 becomes a LicenseServerException carrying the status and
 * the trimmed body text.
 */
package talvatra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jetbrains.annotations.Nullable;

/**
 * {@link LicenseTransport} over {@link HttpURLConnection}.
 */
public final class HttpLicenseTransport implements LicenseTransport {
    private final TransportConfig config;

    public HttpLicenseTransport(TransportConfig config, @Nullable Object proxy) {
        this.config = config;
    }

    @Override
    public byte[] request(URL url, @Nullable byte[] body) throws IOException, LicenseServerException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(config.getTimeoutMillis());
        connection.setReadTimeout(config.getTimeoutMillis());
        connection.setRequestProperty("User-Agent", config.getUserAgent());
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        final int code = connection.getResponseCode();
        // Codes of 400 and above deliver their body through the error stream, which can be null;
        // then the answer is an empty array.
        final InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        final byte[] answer = in == null ? new byte[0] : in.readAllBytes();
        connection.disconnect();
        // Success codes other than 200, for example 204, also throw here.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new LicenseServerException(code, new String(answer, java.nio.charset.StandardCharsets.UTF_8).trim());
        }
        return answer;
    }
}

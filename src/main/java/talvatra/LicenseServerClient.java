package talvatra;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.Nullable;

/**
 * Talks to the licence server for the licence dialog: requests an evaluation.
 */
public final class LicenseServerClient {
    private final String url;
    private final LicenseStore store;
    private final LicenseTransport transport;
    private LicenseParser parser;
    private ProductInfo productInfo;

    public LicenseServerClient(String url, LicenseStore store, ServerContext context, TransportConfig config, Executor responseExecutor) {
        this.url = url.endsWith("/") ? url : url + "/";
        this.store = store;
        this.transport = new HttpLicenseTransport(config, null);
    }

    /** The licence server on this machine (the stand-in of stubs/), unless a setting names another. */
    public static String getDefaultUrl(String productName) {
        return "http://127.0.0.1:8470/";
    }

    public void configure(LicenseParser newParser, ProductInfo newProductInfo, AuthContext authContext) {
        parser = newParser;
        productInfo = newProductInfo;
    }

    public LicenseDialogModel createDialogModel(@Nullable LicenseFile file) {
        return new LicenseDialogModel(this, store, file);
    }

    /** Asks the server for an evaluation token for the user. */
    EvaluationToken requestEvaluation(String email) throws IOException, LicenseServerException, LicenseFormatException {
        final String body = "email=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
            + "&product=" + URLEncoder.encode(productInfo.name(), StandardCharsets.UTF_8)
            + "&version=" + URLEncoder.encode(productInfo.version(), StandardCharsets.UTF_8);
        final byte[] token = transport.request(URI.create(url + "evaluation").toURL(), body.getBytes(StandardCharsets.UTF_8));
        return parser.parseEvaluation(token);
    }
}

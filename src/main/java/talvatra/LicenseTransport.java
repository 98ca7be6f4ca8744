package talvatra;

import java.io.IOException;
import java.net.URL;

/**
 * The HTTP connection to the licence and update servers.
 */
public interface LicenseTransport {
    /**
     * Sends the body (a GET when null) and returns the answer's body; an answer other than
     * 200 throws {@link LicenseServerException} with its code.
     */
    byte[] request(URL url, byte[] body) throws IOException, LicenseServerException;
}

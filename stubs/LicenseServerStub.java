/*
 * Stand-in for the licence server (and the on-premise licence server): the real one can't be had
 * here. It answers every request (licence validation, evaluation request and check, on-premise
 * licence fetch) with "403 Forbidden" and a refusal text, so no start of the program gets past the
 * licence check. Start: java stubs/LicenseServerStub.java [PORT] (default 8470); the settings
 * licenseServerUrl / opLicenseServer.url point the program at it.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenseServerStub {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8470;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] answer = "Refused: this license server accepts no request.".getBytes(StandardCharsets.UTF_8);
            System.out.println("refused " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(403, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("license server stand-in on port " + port);
    }
}

/*
 * Stand-in for the update server (the real one can't be had here). It answers every GET with the
 * version data of the file named at start, re-read at each request so the operator may change it
 * while the stub runs; a missing file answers 404. The setting updateCheck.url (and
 * updateCheck.latestBuildUrl) points the program's update check at it.
 *
 * Start: java stubs/UpdateServerStub.java PORT DATAFILE
 *
 * DATAFILE is a properties file (UTF-8), for example:
 *   version=1.1.0
 *   build=110
 *   releaseDate=2026-12-10
 *   message=Version 1.1.0 fixes the commit dialog.
 *   # optional: newVersionMessage=..., updateUrl=http://127.0.0.1:8472/
 *   # a new major version: majorVersion=2, majorReleaseDate=2027-01-15, majorUpdateUrl=...
 * version and build are required; the program compares build with its own build number.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class UpdateServerStub {
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: java stubs/UpdateServerStub.java PORT DATAFILE");
            System.exit(2);
        }
        final Path dataFile = Path.of(args[1]).toAbsolutePath();
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            int code;
            byte[] answer;
            if (!exchange.getRequestMethod().equals("GET")) {
                code = 405;
                answer = "GET only\n".getBytes(StandardCharsets.UTF_8);
            } else if (Files.isRegularFile(dataFile)) {
                code = 200;
                answer = Files.readAllBytes(dataFile);
            } else {
                code = 404;
                answer = ("No version data: " + dataFile + "\n").getBytes(StandardCharsets.UTF_8);
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("Update server stand-in on http://127.0.0.1:" + args[0] + "/ serving " + dataFile);
    }
}

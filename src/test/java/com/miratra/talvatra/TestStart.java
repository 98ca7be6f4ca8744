package com.miratra.talvatra;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.sc.application.AppPaths;

/**
 * Test helper: a fresh settings root, the licence-server stand-in of stubs/ on a free port, and
 * the program started up to its licence check.
 */
final class TestStart {
    private TestStart() {
    }

    static Path newSettingsRoot() throws IOException {
        Path root = Files.createTempDirectory("talvatra-settings");
        System.setProperty("talvatra.settings", root.toString());
        return root;
    }

    /** Starts {@code stubs/LicenseServerStub.java} and points {@code licenseServerUrl} at it. */
    static Process startLicenseServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/LicenseServerStub.java", String.valueOf(port)).inheritIO().start();
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                System.setProperty("licenseServerUrl", "http://127.0.0.1:" + port + "/");
                return process;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        process.destroy();
        throw new IllegalStateException("licence server stand-in did not start");
    }

    static Talvatra start() {
        Talvatra app = new Talvatra(new AppPaths());
        app.start();
        return app;
    }
}

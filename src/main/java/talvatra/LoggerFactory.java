package talvatra;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

/**
 * Hands out the program's loggers, all under one root that writes to the log file once
 * {@link #setLogFile} has been called.
 */
public final class LoggerFactory {
    private static final java.util.logging.Logger root = java.util.logging.Logger.getLogger("talvatra");

    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tF %1$tT %4$s %3$s: %5$s%6$s%n");
        root.setLevel(AppConfig.getBoolean("debug.log", false) ? Level.FINE : Level.INFO);
    }

    private LoggerFactory() {
    }

    public static Logger getLogger(String name) {
        return new Logger(java.util.logging.Logger.getLogger("talvatra." + name));
    }

    /** Appends all further log lines to the file. */
    public static synchronized void setLogFile(Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
            handler.close();
        }
        final FileHandler handler = new FileHandler(file.toString(), true);
        handler.setFormatter(new SimpleFormatter());
        handler.setLevel(Level.ALL);
        root.addHandler(handler);
    }
}

package talvatra;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * Reports unexpected errors: it loads the launcher settings, opens the log file and writes each
 * reported error there, described by the message provider.
 */
public final class ErrorReporter {
    /** Gives the text that is written for an error. */
    public interface MessageProvider {
        String getMessage(Throwable t);
    }

    private static ErrorReporter instance = new ErrorReporter(null, t -> String.valueOf(t.getMessage()));

    private final Logger log = LoggerFactory.getLogger("error");
    private final Path settingsRoot;
    private final MessageProvider messages;

    private ErrorReporter(@Nullable Path settingsRoot, MessageProvider messages) {
        this.settingsRoot = settingsRoot;
        this.messages = messages;
    }

    public static void init(Path settingsRoot, LaunchConfig config, MessageProvider messages, MessageProvider details) {
        AppConfig.load(config.getSettingsFile());
        try {
            LoggerFactory.setLogFile(config.getLogFile());
        } catch (IOException e) {
            System.err.println("Failed to open log file " + config.getLogFile() + ": " + e.getMessage());
        }
        instance = new ErrorReporter(settingsRoot, messages);
    }

    public static ErrorReporter getDefault() {
        return instance;
    }

    public static void report(Throwable t, String message) {
        instance.log.error(message + ": " + instance.messages.getMessage(t), t);
    }

    public void report(Throwable t) {
        log.error(messages.getMessage(t), t);
    }

    /** Logs the error and shows its message (and a conflict's detail) in a box owned by the context's window. */
    public static void report(Throwable t, ClientContext context) {
        report(t, "Error");
        final ConflictException conflict = t instanceof ConflictException c ? c : null;
        ConfirmationDialogs.showMessage(null, conflict != null ? conflict.getTitle() : "Error", String.valueOf(t.getMessage()),
                conflict != null ? conflict.getDetail() : null, true, context.getParent());
    }
}

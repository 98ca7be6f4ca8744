/*
 * Thin wrapper that forwards each call to one java.util.logging logger, mapping debug to FINE,
 * info to INFO, warn to WARNING, and error and fatal to SEVERE. The constructor is
 * package-private, so the level and handlers in force are those of the wrapped logger and its
 * parents.
 */
package talvatra;

import java.util.logging.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A named logger of the program; the lines go to the log file that {@link LoggerFactory} writes.
 */
public final class Logger {
    private final java.util.logging.Logger delegate;

    Logger(java.util.logging.Logger delegate) {
        this.delegate = delegate;
    }

    public boolean isDebugEnabled() {
        return delegate.isLoggable(Level.FINE);
    }

    public boolean isInfoEnabled() {
        return delegate.isLoggable(Level.INFO);
    }

    public void debug(String message) {
        delegate.log(Level.FINE, message);
    }

    public void info(String message) {
        delegate.log(Level.INFO, message);
    }

    public void warn(String message) {
        delegate.log(Level.WARNING, message);
    }

    public void warn(String message, @Nullable Throwable t) {
        delegate.log(Level.WARNING, message, t);
    }

    public void error(String message) {
        delegate.log(Level.SEVERE, message);
    }

    public void error(String message, @Nullable Throwable t) {
        delegate.log(Level.SEVERE, message, t);
    }

    public void errorWithCause(String message, Throwable t) {
        error(message, t);
    }

    /**
     * The throwable's own message becomes the log text, so the line carries no wording of the
     * caller.
     */
    public void error(Throwable t) {
        delegate.log(Level.SEVERE, t.getMessage(), t);
    }

    public void fatal(String message) {
        // SEVERE is the highest level, so a fatal line differs from an error line only by its text
        // prefix.
        delegate.log(Level.SEVERE, "FATAL " + message);
    }
}

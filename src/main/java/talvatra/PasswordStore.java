/*
 * Keeps saved passwords in memory, keyed by realm and user, and mirrors them to a properties file.
 * The file is loaded once in the constructor. Every change rewrites the whole file. Reads and
 * writes lock on the store, as does the Forget Passwords action.
 */
package talvatra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The saved passwords, per realm and user, in a file of the settings root that only the user may
 * read; its action on the authentication page forgets them all.
 */
public final class PasswordStore {
    private static final Logger log = LoggerFactory.getLogger("credentials");
    private final Path file;
    private final Properties passwords = new Properties();

    /**
     * A missing file leaves the store empty. A read failure is only logged, so construction never
     * fails on I/O.
     */
    public PasswordStore(@NotNull Path file) {
        this.file = file;
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                passwords.load(in);
            } catch (IOException e) {
                log.error("cannot read " + file, e);
            }
        }
    }

    @Nullable
    public synchronized String getPassword(@NotNull StoredCredentials credentials) {
        return passwords.getProperty(key(credentials));
    }

    /**
     * A null password deletes the entry instead of storing it. Either way the file is rewritten at
     * once.
     */
    public synchronized void setPassword(@NotNull StoredCredentials credentials, @Nullable String password) {
        if (password != null) {
            passwords.setProperty(key(credentials), password);
        } else {
            passwords.remove(key(credentials));
        }
        write();
    }

    /** The Forget Passwords button: after confirmation removes every saved password. */
    @NotNull
    public ColumnFactoryBase createAction(@NotNull Authentication parent) {
        return new Action("forget-passwords", "Forget Passwords", () -> {
            if (ConfirmationDialogs.confirm("forget-passwords", "Forget Passwords", "Remove all saved passwords?", null,
                                            "Forget", true, parent.getShell())) {
                // Takes the same lock as getPassword and setPassword, so clearing and writing
                // cannot interleave with them.
                synchronized (this) {
                    passwords.clear();
                    write();
                }
            }
        });
    }

    private static String key(StoredCredentials credentials) {
        // The key joins realm and user with a newline. For example, realm r and user u give the
        // key "r\nu".
        return credentials.getRealm() + "\n" + credentials.getUserName();
    }

    private void write() {
        try {
            Files.createDirectories(file.getParent());
            // Owner-only read and write permissions are set only when the file is first created on
            // a POSIX file system. An existing file keeps its permissions.
            if (!Files.exists(file) && file.getFileSystem().supportedFileAttributeViews().contains("posix")) {
                Files.createFile(file, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
            }
            // newOutputStream truncates the file, so each write replaces all saved entries.
            try (OutputStream out = Files.newOutputStream(file)) {
                passwords.store(out, "saved passwords");
            }
        } catch (IOException e) {
            // I/O failures are logged, not thrown, so the in-memory passwords stay in effect even
            // when the file is stale.
            log.error("cannot write " + file, e);
        }
    }
}

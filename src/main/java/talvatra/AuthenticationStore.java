/*
 * Keeps logins, SSL entries and four single settings in memory, loaded once by the constructor
 * from authentication.properties in the settings root, with passwords held apart in a
 * PasswordStore on passwords.properties. Each mutator changes the in-memory lists under the
 * instance lock and then calls write(), which rebuilds the whole file from memory in current list
 * order. getInstance shares one store for the program; an entry's password state is not kept in
 * the list but asked of the password store on each read.
 */
package talvatra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.AppPaths;

/**
 * The saved credentials of the settings root: Subversion logins (passwords in the
 * {@link PasswordStore}), accepted SSL server certificates, SSH keys and options, file-protocol
 * settings. Every change is written to the file at once.
 */
public final class AuthenticationStore {
    private static final Logger log = LoggerFactory.getLogger("credentials");
    private static AuthenticationStore instance;

    private final Path file;
    private final PasswordStore passwords;
    private final List<CredentialEntry> entries = new ArrayList<>();
    private final List<SslEntry> sslEntries = new ArrayList<>();
    private final Properties other = new Properties();

    public AuthenticationStore(@NotNull Path settingsRoot) {
        this.file = settingsRoot.resolve("authentication.properties");
        this.passwords = new PasswordStore(settingsRoot.resolve("passwords.properties"));
        final Properties props = new Properties();
        // A missing file is not an error, and a read failure is only logged, so I/O errors never
        // escape the constructor.
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                log.error("cannot read " + file, e);
            }
        }
        // Logins are numbered from 0 and read up to the first index without a realm, so svn.0 and
        // svn.2 without svn.1 yields only svn.0. An empty paths value becomes the empty set,
        // because splitting "" would give one empty path; lastUsed is epoch milliseconds.
        for (int i = 0; props.getProperty("svn." + i + ".realm") != null; i++) {
            final String p = "svn." + i + ".";
            final String paths = props.getProperty(p + "paths", "");
            final String used = props.getProperty(p + "lastUsed");
            entries.add(new CredentialEntry(props.getProperty(p + "realm"), props.getProperty(p + "user"), PasswordState.NOT_SAVED,
                                            paths.isEmpty() ? Set.of() : new HashSet<>(Arrays.asList(paths.split("\n"))),
                                            used != null ? new Date(Long.parseLong(used)) : null));
        }
        // Same numbering rule as the logins; missing hosts or fingerprint read as empty.
        for (int i = 0; props.getProperty("ssl." + i + ".realm") != null; i++) {
            final String p = "ssl." + i + ".";
            sslEntries.add(new SslEntry(props.getProperty(p + "realm"), props.getProperty(p + "hosts", ""), props.getProperty(p + "fingerprint", "")));
        }
        // Only these four keys are kept besides the numbered ones, and write() starts from exactly
        // this set.
        for (String key : new String[] {"ssh.keys", "ssh.options", "file.settings", "file.options"}) {
            if (props.getProperty(key) != null) {
                other.setProperty(key, props.getProperty(key));
            }
        }
    }

    /** The store of the program's settings root. */
    @NotNull
    public static synchronized AuthenticationStore getInstance() {
        // Created lazily under the class lock, so concurrent first calls share one store.
        if (instance == null) {
            instance = new AuthenticationStore(new AppPaths().getSettingsRoot());
        }
        return instance;
    }

    @NotNull
    public PasswordStore getPasswordStore() {
        return passwords;
    }

    /** The saved logins, with their password state as the password store has it now. */
    @NotNull
    public synchronized List<CredentialEntry> getEntries() {
        final List<CredentialEntry> result = new ArrayList<>();
        // Copies each entry with SAVED when the password store has a password for it, NOT_SAVED
        // otherwise; the stored entries themselves always carry NOT_SAVED.
        for (CredentialEntry e : entries) {
            result.add(new CredentialEntry(e.getRealm(), e.getUserName(), passwords.getPassword(e) != null ? PasswordState.SAVED : PasswordState.NOT_SAVED,
                                           e.getLocalPaths(), e.getLastUsed()));
        }
        return result;
    }

    /** Keeps only these logins; the passwords of the others are forgotten. */
    public synchronized void setEntries(@NotNull List<CredentialEntry> kept) {
        // Iterates over a copy because entries changes inside the loop. An entry stays when kept
        // has one with the same realm and user name; entries in kept that the store lacks are not
        // added.
        for (CredentialEntry e : new ArrayList<>(entries)) {
            if (find(kept, e.getRealm(), e.getUserName()) == null) {
                entries.remove(e);
                passwords.setPassword(e, null);
            }
        }
        write();
    }

    /** The login to try first for the realm: the one used last. */
    @Nullable
    public synchronized CredentialEntry findEntry(@NotNull String realm) {
        CredentialEntry result = null;
        // Starts with the realm's first entry and switches only to one whose lastUsed is set and
        // later, or set where the current one has none. Example: A (no date), B (10:00), C (9:00)
        // in that order gives A, then B, and C is skipped; on equal dates the earlier entry wins.
        for (CredentialEntry e : entries) {
            if (e.getRealm().equals(realm) && (result == null || (e.getLastUsed() != null
                    && (result.getLastUsed() == null || e.getLastUsed().after(result.getLastUsed()))))) {
                result = e;
            }
        }
        return result;
    }

    /** Records a login as used now (for the working copy, when known), with its password when given. */
    public synchronized void saveEntry(@NotNull String realm, @Nullable String userName, @Nullable String password, @Nullable String localPath) {
        // Matched by realm and exact user name, with a null name matching only null; the old
        // entry's paths carry over and localPath is added.
        final CredentialEntry old = find(entries, realm, userName);
        final Set<String> paths = new HashSet<>(old != null ? old.getLocalPaths() : Set.of());
        if (localPath != null) {
            paths.add(localPath);
        }
        final CredentialEntry entry = new CredentialEntry(realm, userName, PasswordState.NOT_SAVED, paths, new Date());
        // Removing null when nothing matched changes nothing; appending puts the latest saved
        // login last, so indices shift at the next write. A null password leaves the password
        // store untouched.
        entries.remove(old);
        entries.add(entry);
        if (password != null) {
            passwords.setPassword(entry, password);
        }
        write();
    }

    @NotNull
    public synchronized List<SslEntry> getSslEntries() {
        // A copy, so changes have to come back through setSslEntries to be written.
        return new ArrayList<>(sslEntries);
    }

    public synchronized void setSslEntries(@NotNull List<SslEntry> entries) {
        sslEntries.clear();
        sslEntries.addAll(entries);
        write();
    }

    @NotNull
    public String getSshKeys() {
        return other.getProperty("ssh.keys", "");
    }

    public void setSshKeys(@NotNull String keys) {
        setOther("ssh.keys", keys);
    }

    @NotNull
    public String getSshOptions() {
        return other.getProperty("ssh.options", "");
    }

    public void setSshOptions(@NotNull String options) {
        setOther("ssh.options", options);
    }

    @NotNull
    public String getFileProtocolSettings() {
        return other.getProperty("file.settings", "");
    }

    public void setFileProtocolSettings(@NotNull String settings) {
        setOther("file.settings", settings);
    }

    public boolean getFileProtocolOptions() {
        // Unset, or any text other than true in any case, reads as false.
        return Boolean.parseBoolean(other.getProperty("file.options", "false"));
    }

    public void setFileProtocolOptions(boolean options) {
        setOther("file.options", Boolean.toString(options));
    }

    /** "user @ realm (password saved)", or "<Anonymous> @ realm". */
    @NotNull
    public static String describe(@NotNull StoredCredentials credentials, @NotNull AuthenticationStore store) {
        final String user = credentials.getUserName() != null ? credentials.getUserName() : "<Anonymous>";
        // The password state is asked of this store's password store at call time.
        return user + " @ " + credentials.getRealm() + " (password " + PasswordStateFormatter.format(
            store.passwords.getPassword(credentials) != null ? PasswordState.SAVED : PasswordState.NOT_SAVED) + ")";
    }

    @Nullable
    private static CredentialEntry find(List<CredentialEntry> list, String realm, @Nullable String userName) {
        for (CredentialEntry e : list) {
            if (e.getRealm().equals(realm) && java.util.Objects.equals(e.getUserName(), userName)) {
                return e;
            }
        }
        return null;
    }

    private synchronized void setOther(String key, String value) {
        other.setProperty(key, value);
        write();
    }

    private synchronized void write() {
        // Rebuilt from scratch and renumbered 0..n-1 in list order, so removed entries leave no
        // gaps for the reader loops.
        final Properties props = new Properties();
        props.putAll(other);
        for (int i = 0; i < entries.size(); i++) {
            final CredentialEntry e = entries.get(i);
            props.setProperty("svn." + i + ".realm", e.getRealm());
            if (e.getUserName() != null) {
                props.setProperty("svn." + i + ".user", e.getUserName());
            }
            // Properties escapes the newlines when storing; an empty set writes an empty value
            // that the constructor reads back as the empty set.
            props.setProperty("svn." + i + ".paths", String.join("\n", e.getLocalPaths()));
            if (e.getLastUsed() != null) {
                props.setProperty("svn." + i + ".lastUsed", Long.toString(e.getLastUsed().getTime()));
            }
        }
        for (int i = 0; i < sslEntries.size(); i++) {
            final SslEntry e = sslEntries.get(i);
            props.setProperty("ssl." + i + ".realm", e.realm());
            props.setProperty("ssl." + i + ".hosts", e.hostNames());
            props.setProperty("ssl." + i + ".fingerprint", e.fingerprint());
        }
        // A write failure is only logged; the in-memory change stays and callers are not told.
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                props.store(out, "saved credentials (passwords are in passwords.properties)");
            }
        } catch (IOException e) {
            log.error("cannot write " + file, e);
        }
    }
}

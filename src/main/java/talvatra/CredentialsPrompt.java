package talvatra;

import java.util.HashSet;
import java.util.Set;

import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.callback.UserPasswordCallback;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The authentication callback of the program's SVN clients: a realm's saved login (from the
 * {@link CredentialsProvider}) is handed out once per client; when there is none or the server
 * refused it, the user is asked and, on request, the answer is saved. Server certificates accepted
 * permanently are kept in the store too.
 */
public final class CredentialsPrompt implements UserPasswordCallback {
    /** The title of the login dialog. */
    public static final String TITLE = "Authentication";
    private final CredentialsProvider provider;
    private final Set<String> triedRealms = new HashSet<>();
    /** The answer of the last prompt. */
    private String userName;
    private String password;

    public CredentialsPrompt(@NotNull CredentialsProvider provider) {
        this.provider = provider;
    }

    /** Gives the client this callback over the program's saved credentials. */
    @NotNull
    public static ISVNClient install(@NotNull ISVNClient client) {
        client.setPrompt(new CredentialsPrompt(new CredentialsProviderAdapter(new ApplicationContext(SvnClientFactory.DEFAULT))));
        if (client instanceof org.tmatesoft.svn.core.javahl17.SVNClientImpl svnkit) {
            // svnkit keeps logins in one memory store shared by all clients; each client gets its
            // own, so that only the saved credentials outlive a client (a deleted one is asked again).
            final java.util.Map<String, Object> memory = new java.util.HashMap<>();
            svnkit.setClientCredentialsStorage(new org.tmatesoft.svn.core.internal.wc.ISVNAuthenticationStorage() {
                @Override
                public void putData(String kind, String realm, Object data) {
                    memory.put(kind + "\n" + realm, data);
                }

                @Override
                public Object getData(String kind, String realm) {
                    return memory.get(kind + "\n" + realm);
                }
            });
        }
        return client;
    }

    @Override
    public boolean prompt(String realm, String username) {
        return prompt(realm, username, true);
    }

    /** The saved login of the realm the first time, else the user's answer (saved when the box is ticked). */
    @Override
    public boolean prompt(String realm, String username, boolean maySave) {
        // a file:// repository names its realm by its UUID alone and needs no password
        if (!realm.contains("<")) {
            userName = askQuestion(realm, "username", true, false);
            password = "";
            return true;
        }
        final AuthenticationStore store = provider.getCredentialsModel();
        final CredentialEntry saved = store.findEntry(realm);
        if (saved != null && triedRealms.add(realm)) {
            final String savedPassword = store.getPasswordStore().getPassword(saved);
            if (savedPassword != null) {
                store.saveEntry(realm, saved.getUserName(), null, null);
                userName = saved.getUserName();
                password = savedPassword;
                return true;
            }
        }
        final String[] answer = ask(realm, saved != null ? saved.getUserName() : username, true);
        if (answer == null) {
            return false;
        }
        userName = answer[0];
        password = answer[1];
        if (Boolean.parseBoolean(answer[2])) {
            store.saveEntry(realm, userName, password, null);
            triedRealms.add(realm);
        }
        return true;
    }

    @Override
    public String getUsername() {
        return userName;
    }

    @Override
    public String getPassword() {
        return password;
    }

    /** Saving by SVN itself is refused: the program keeps the passwords. */
    @Override
    public boolean userAllowedSave() {
        return false;
    }

    @Override
    public int askTrustSSLServer(String info, boolean allowPermanently) {
        final AuthenticationStore store = provider.getCredentialsModel();
        final String host = field(info, "Hostname");
        final String fingerprint = field(info, "Fingerprint");
        for (SslEntry entry : store.getSslEntries()) {
            if (entry.hostNames().equals(host) && entry.fingerprint().equals(fingerprint)) {
                return AcceptPermanently;
            }
        }
        final Integer choice = (Integer) SwtDisplay.callSync(() -> {
            final org.eclipse.swt.widgets.MessageBox box = new org.eclipse.swt.widgets.MessageBox(
                SwtDisplay.getSharedMenus().getParentWindow(), SWT.ICON_WARNING | SWT.YES | SWT.NO | SWT.CANCEL);
            box.setText("Server Certificate");
            box.setMessage("The server certificate is not trusted:\n" + info
                           + "\n\nYes: accept permanently, No: accept this time, Cancel: reject.");
            return box.open();
        });
        if (choice != null && choice == SWT.YES && allowPermanently) {
            final java.util.List<SslEntry> entries = store.getSslEntries();
            entries.add(new SslEntry("https://" + host, host, fingerprint));
            store.setSslEntries(entries);
            return AcceptPermanently;
        }
        return choice != null && choice != SWT.CANCEL ? AcceptTemporary : Reject;
    }

    /** The value of the "name: value" line of the certificate description, else the whole text. */
    private static String field(String info, String name) {
        final java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(name + ":\\s*(.*)").matcher(info);
        return matcher.find() ? matcher.group(1).trim() : info;
    }

    @Override
    public boolean askYesNo(String realm, String question, boolean yesIsDefault) {
        return ConfirmationDialogs.confirm("svn-question", TITLE, question, realm, "Yes", false, null);
    }

    @Override
    public String askQuestion(String realm, String question, boolean showAnswer) {
        return askQuestion(realm, question, showAnswer, false);
    }

    /**
     * A user name is answered without asking: the saved login's, for file:// the one of the
     * File-Protocol tab, else the system user. Other questions (certificate file, passphrase) are
     * asked.
     */
    @Override
    public String askQuestion(String realm, String question, boolean showAnswer, boolean maySave) {
        if (question.toLowerCase().contains("username")) {
            final AuthenticationStore store = provider.getCredentialsModel();
            final CredentialEntry saved = store.findEntry(realm);
            if (saved != null && saved.getUserName() != null) {
                return saved.getUserName();
            }
            final boolean fileUser = store.getFileProtocolOptions() && !store.getFileProtocolSettings().isEmpty();
            return fileUser ? store.getFileProtocolSettings() : System.getProperty("user.name");
        }
        final String[] answer = ask(realm + "\n" + question, showAnswer ? "" : null, !showAnswer);
        return answer == null ? null : showAnswer ? answer[0] : answer[1];
    }

    /**
     * Asks for user name (or certificate file when withPassword is off) and password on the SWT
     * thread: {name, password, save} or null when cancelled or no window can be shown.
     */
    @Nullable
    private static String[] ask(String realm, @Nullable String user, boolean withPassword) {
        return (String[]) SwtDisplay.callSync(() -> {
            final Shell shell = new Shell(SwtDisplay.getSharedMenus().getParentWindow(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
            shell.setText(TITLE);
            shell.setLayout(new GridLayout(2, false));
            final Label realmLabel = new Label(shell, SWT.WRAP);
            realmLabel.setText(CredentialsLabels.getRealmLabel() + ": " + realm);
            realmLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            new Label(shell, SWT.NONE).setText((withPassword ? CredentialsLabels.getUserNameLabel() : "Certificate File") + ":");
            final Text name = new Text(shell, SWT.SINGLE | SWT.BORDER);
            name.setText(user != null ? user : "");
            name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            Text password = null;
            if (withPassword) {
                new Label(shell, SWT.NONE).setText(CredentialsLabels.getPasswordLabel() + ":");
                password = new Text(shell, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
                password.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            }
            final Button save = new Button(shell, SWT.CHECK);
            save.setText(CredentialsLabels.getSavePasswordLabel());
            save.setSelection(true);
            save.setVisible(withPassword);
            save.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
            final String[][] result = new String[1][];
            final Text passwordText = password;
            final Button ok = new Button(shell, SWT.PUSH);
            ok.setText("OK");
            ok.addListener(SWT.Selection, e -> {
                result[0] = new String[] {name.getText(), passwordText != null ? passwordText.getText() : null, Boolean.toString(save.getSelection())};
                shell.close();
            });
            final Button cancel = new Button(shell, SWT.PUSH);
            cancel.setText("Cancel");
            cancel.addListener(SWT.Selection, e -> shell.close());
            shell.setDefaultButton(ok);
            shell.setSize(Math.max(420, shell.computeSize(SWT.DEFAULT, SWT.DEFAULT).x), shell.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
            final Display display = shell.getDisplay();
            shell.open();
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            return result[0];
        });
    }
}

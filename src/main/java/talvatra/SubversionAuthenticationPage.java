/*
 * Settings page with four tabs, Subversion, SSL, SSH and File-Protocol, plus a button built from
 * the password store's action. The constructor creates each section, createControl builds their
 * controls, and save copies each section's state into the AuthenticationStore. The created flag
 * makes save do nothing until createControl has finished. attachTo adds the save button to a
 * button group.
 */
package talvatra;

import java.text.DateFormat;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class SubversionAuthenticationPage implements SettingsPage {
    private final AuthenticationStore store;
    private final PasswordStore passwords;
    private final Authentication window;
    private final CredentialsTable subversionSection;
    private final SslSection sslSection;
    private final SshSection sshSection;
    private final FileProtocolSection fileProtocolSection;

    private Button saveButton;
    private boolean created;

    public SubversionAuthenticationPage(@NotNull final AuthenticationStore store, @NotNull final PasswordStore passwords, @NotNull final DateFormat dateFormat, @NotNull final Authentication window) {
        this.store = store;
        this.passwords = passwords;
        this.window = window;
        subversionSection = new CredentialsTable(store, passwords, dateFormat, window);
        sslSection = new SslSection(store, passwords, window);
        sshSection = new SshSection(store, passwords, window);
        fileProtocolSection = new FileProtocolSection(store);
    }

    @Override
    @NotNull
    public Control createControl(@NotNull final Composite parent) {
        Composite composite = WidgetFactory.createOutlinedComposite(parent);
        TabFolderBuilder tabs = TabFolderBuilder.create(composite);
        subversionSection.createControl(tabs.addTab("Subversion"));
        sslSection.createControl(tabs.addTab("SSL"));
        sshSection.createControl(tabs.addTab("SSH"));
        fileProtocolSection.createControl(tabs.addTab("File-Protocol"));
        // attachTo adds this field to the button group, so it must be called after createControl.
        saveButton = ButtonFactory.createButton(passwords.createAction(window), composite);

        ColumnLayout layout = ColumnLayout.create(composite);
        layout.addFilling(tabs.getControl());
        layout.addGap();
        layout.add(saveButton, Alignment.BEGIN);

        // Set only after every control has been built, so if creation throws partway, save stays a
        // no-op.
        created = true;

        return composite;
    }

    @Override
    public void attachTo(@NotNull final ButtonBar buttonGroup) {
        buttonGroup.add(saveButton);
    }

    @Override
    public String getTitle() {
        return UiTexts.getAuthenticationPageTitle();
    }

    public void save() {
        if (!created) {
            return;
        }

        // The Subversion section writes its own entries back through dispose. The other sections
        // are read through their getters and pushed into the store with setters.
        subversionSection.dispose();
        store.setSslEntries(sslSection.getEntries());
        store.setSshKeys(sshSection.getKeys());
        store.setSshOptions(sshSection.getOptions());
        store.setFileProtocolSettings(fileProtocolSection.getSettings());
        store.setFileProtocolOptions(fileProtocolSection.getOptions());
    }
}

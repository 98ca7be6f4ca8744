package talvatra;

import java.text.DateFormat;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Settings page with Subversion, SSL, SSH and File-Protocol tabs and a save button below them.
 */
public final class SubversionAuthenticationPage implements SettingsPage {
    private final AuthenticationStore repository;
    private final PasswordStore model;
    private final Authentication resources;
    private final CredentialsTable subversionSection;
    private final SslSection sslSection;
    private final SshSection sshSection;
    private final FileProtocolSection fileProtocolSection;

    private Button saveButton;
    private boolean created;

    public SubversionAuthenticationPage(@NotNull final AuthenticationStore repository, @NotNull final PasswordStore model, @NotNull final DateFormat dateFormat, @NotNull final Authentication resources) {
        this.repository = repository;
        this.model = model;
        this.resources = resources;
        subversionSection = new CredentialsTable(repository, model, dateFormat, resources);
        sslSection = new SslSection(repository, model, resources);
        sshSection = new SshSection(repository, model, resources);
        fileProtocolSection = new FileProtocolSection(repository);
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
        saveButton = ButtonFactory.createButton(model.createAction(resources), composite);

        ColumnLayout layout = ColumnLayout.create(composite);
        layout.addFilling(tabs.getControl());
        layout.addGap();
        layout.add(saveButton, Alignment.BEGIN);

        // Set only after every section has built its controls. save() checks this flag before it
        // reads the sections.
        created = true;

        return composite;
    }

    @Override
    public void attachTo(@NotNull final ButtonBar buttonGroup) {
        // saveButton is null until createControl has run, so this must be called after it.
        buttonGroup.add(saveButton);
    }

    @Override
    public String getTitle() {
        return UiTexts.getAuthenticationPageTitle();
    }

    /**
     * Does nothing until createControl has run. After that, it writes each section's current state
     * into the store.
     */
    public void save() {
        if (!created) {
            return;
        }

        // Despite its name, this call writes the edited Subversion credential list back to the
        // store.
        subversionSection.dispose();
        repository.setSslEntries(sslSection.getEntries());
        repository.setSshKeys(sshSection.getKeys());
        repository.setSshOptions(sshSection.getOptions());
        repository.setFileProtocolSettings(fileProtocolSection.getSettings());
        repository.setFileProtocolOptions(fileProtocolSection.getOptions());
    }
}

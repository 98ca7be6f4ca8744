/*
 * Holds the SSH key list and options as strings read from the authentication store at
 * construction. createControl shows them in two text fields whose modify listeners copy each edit
 * back into the strings. The getters therefore return the current text, or the stored values if
 * the controls were never created.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * SSH tab: the private key files for svn+ssh (one per line) and the SSH options.
 */
final class SshSection {
    /**
     * Key file paths as typed, one per line; nothing here splits or checks them.
     */
    private String keys;
    private String options;
    private Text keysText;
    private Text optionsText;

    SshSection(@NotNull AuthenticationStore store, @NotNull PasswordStore passwords, @NotNull Authentication parent) {
        keys = store.getSshKeys();
        options = store.getSshOptions();
    }

    void createControl(@NotNull Composite parent) {
        final Composite composite = WidgetFactory.createOutlinedComposite(parent);
        composite.setLayout(new GridLayout(1, false));
        new Label(composite, SWT.NONE).setText("Private key files (one per line):");
        keysText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        // The text is set before the listener is added, so filling the field does not run the
        // copy.
        keysText.setText(keys);
        keysText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Copies the field on every edit, so the value outlives the widget.
        keysText.addListener(SWT.Modify, e -> keys = keysText.getText());
        new Label(composite, SWT.NONE).setText("SSH options:");
        optionsText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        optionsText.setText(options);
        optionsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Same copy-on-edit for the single-line options field.
        optionsText.addListener(SWT.Modify, e -> options = optionsText.getText());
    }

    @NotNull
    String getKeys() {
        return keys;
    }

    @NotNull
    String getOptions() {
        return options;
    }
}

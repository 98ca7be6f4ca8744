package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * File-Protocol tab: the user name recorded as author for file:// repositories instead of the
 * system user, and whether it is used.
 */
final class FileProtocolSection {
    private String userName;
    private boolean useUserName;

    FileProtocolSection(@NotNull AuthenticationStore store) {
        userName = store.getFileProtocolSettings();
        useUserName = store.getFileProtocolOptions();
    }

    void createControl(@NotNull Composite parent) {
        final Composite composite = WidgetFactory.createOutlinedComposite(parent);
        composite.setLayout(new GridLayout(2, false));
        final Button use = new Button(composite, SWT.CHECK);
        use.setText("Use this user name for file:// repositories");
        use.setSelection(useUserName);
        // Spans both grid columns, so the label and the text field share the next row.
        use.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        new Label(composite, SWT.NONE).setText(CredentialsLabels.getUserNameLabel() + ":");
        final Text userNameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        userNameText.setText(userName);
        // The grey hint shows the system user name while the field is empty, or nothing if that
        // property is unset.
        userNameText.setMessage(System.getProperty("user.name", ""));
        userNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        use.addListener(SWT.Selection, e -> useUserName = use.getSelection());
        // Trimmed on each change, so a name of only spaces is kept as an empty string.
        userNameText.addListener(SWT.Modify, e -> userName = userNameText.getText().trim());
    }

    @NotNull
    String getSettings() {
        return userName;
    }

    boolean getOptions() {
        return useUserName;
    }
}

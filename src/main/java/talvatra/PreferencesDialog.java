/*
 * Builds a modal preferences dialog with one tab per settings page. The constructor makes the
 * pages, gives each one a tab for its controls and lets it add its own buttons to a shared button
 * bar, then adds OK and Cancel. OK calls save on every page in list order and closes the dialog;
 * Cancel closes it without saving. The boolean page keeps a map from each property to its check
 * box, filled when its controls are made; its save writes each box's state under the property's
 * key into the settings file.
 */
package talvatra;

import java.io.IOException;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

import com.miratra.q.core.prop.BooleanProp;

/**
 * The preferences dialog of the project window: a tab per settings page (the boolean settings,
 * the saved credentials); OK saves every page, Cancel drops the edits.
 */
public final class PreferencesDialog {
    private final Shell shell;
    private final List<SettingsPage> pages;

    /**
     * The credentials page gets the store from the provider, the store's password store, a
     * medium-date, short-time format for its dates, and the parent window.
     */
    public PreferencesDialog(@NotNull Path settingsFile, @NotNull CredentialsProvider credentials, @NotNull Authentication parent) {
        final AuthenticationStore store = credentials.getCredentialsModel();
        pages = List.of(new BooleanSettingsPage(settingsFile, List.of(new BeepEnableProp(), new KeypadCrPreference(),
                                                                     new AlternatingRowColorsProp(), new ChangelistDataProperty(),
                                                                     new BooleanSettingDesc(), new CompareModel.HtmlAsTextProp())),
                        new SubversionAuthenticationPage(store, store.getPasswordStore(),
                                                         DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT), parent));
        // As a child of the parent's shell the dialog stays over it, and being application-modal
        // it blocks input to the program's other windows while it is open.
        shell = new Shell(parent.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        shell.setText(Internationalization.translate(UiTexts.getPreferencesTitle(), WidgetType.label, null));
        shell.setLayout(new GridLayout(1, false));
        final TabFolderBuilder tabs = TabFolderBuilder.create(shell);
        tabs.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final ButtonBar buttons = ButtonBar.create();
        // The list order is the tab order. createControl is what fills the boolean page's map of
        // check boxes, so a page only has something to save once this loop has run.
        for (SettingsPage page : pages) {
            page.createControl(tabs.addTab(page.getTitle()));
            // A page may add buttons of its own here; the boolean page adds none. OK and Cancel
            // are added after every page's buttons.
            page.attachTo(buttons);
        }
        final Composite bar = new Composite(shell, SWT.NONE);
        bar.setLayout(new GridLayout(2, true));
        bar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        final Button ok = new Button(bar, SWT.PUSH);
        ok.setText(Internationalization.translate("OK", WidgetType.button, null));
        // A failed save of the boolean page shows a message but does not stop the loop or the
        // close.
        ok.addListener(SWT.Selection, e -> {
            pages.forEach(SettingsPage::save);
            shell.close();
        });
        final Button cancel = new Button(bar, SWT.PUSH);
        cancel.setText(Internationalization.translate("Cancel", WidgetType.button, null));
        // Closing disposes the check boxes, so their edits are lost and nothing is written.
        cancel.addListener(SWT.Selection, e -> shell.close());
        buttons.add(ok);
        buttons.add(cancel);
        buttons.complete();
        // Enter in the dialog selects OK and so saves.
        shell.setDefaultButton(ok);
    }

    public void open() {
        // pack sizes the shell to what its contents prefer. open returns at once, and the dialog
        // stays up until OK, Cancel or the window is closed.
        shell.pack();
        shell.open();
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    /** The boolean settings ({@code @QPropDescB} properties): a check box each, saved into the settings file. */
    private static final class BooleanSettingsPage implements SettingsPage {
        private final Path settingsFile;
        private final List<BooleanProp> settings;
        /**
         * Insertion order keeps the settings' order, so save writes the keys in the order the
         * check boxes were made.
         */
        private final Map<BooleanProp, Button> boxes = new LinkedHashMap<>();

        BooleanSettingsPage(@NotNull Path settingsFile, @NotNull List<BooleanProp> settings) {
            this.settingsFile = settingsFile;
            this.settings = settings;
        }

        @Override
        @NotNull
        public Control createControl(@NotNull Composite parent) {
            final Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout(1, false));
            for (BooleanProp setting : settings) {
                final Button box = new Button(composite, SWT.CHECK);
                // The box shows the property's key, which is also the key save writes under.
                box.setText(setting.getDesc().key());
                box.setSelection(setting.getValue());
                final Label description = new Label(composite, SWT.WRAP);
                description.setText(setting.getDesc().desc() + (setting.getDesc().needsRestart() ? " (needs a restart)" : ""));
                final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
                // The width hint caps the wrapping label's preferred width, so pack wraps the text
                // instead of widening the dialog. The indent sets the label in under its check
                // box.
                data.widthHint = 420;
                data.horizontalIndent = 20;
                description.setLayoutData(data);
                boxes.put(setting, box);
            }
            return composite;
        }

        /** The page has no buttons of its own. */
        @Override
        public void attachTo(@NotNull ButtonBar buttonGroup) {
        }

        @Override
        public String getTitle() {
            return UiTexts.getGeneralPageTitle();
        }

        @Override
        public void save() {
            final Map<String, String> values = new LinkedHashMap<>();
            // Each value is written as "true" or "false", taken from the box's state at the time
            // of saving.
            boxes.forEach((setting, box) -> values.put(setting.getDesc().key(), Boolean.toString(box.getSelection())));
            try {
                AppConfig.save(settingsFile, values);
            } catch (IOException e) {
                // The message names the settings file and gives the exception's text.
                ConfirmationDialogs.showMessage("preferences", UiTexts.getPreferencesTitle(), "Cannot save the settings to " + settingsFile,
                                                e.getMessage(), true, null);
            }
        }
    }
}

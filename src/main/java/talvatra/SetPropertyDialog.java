/*
 * Lets the user pick an SVN property name and then set a text value, set a boolean property or
 * delete it, with depth and force options, for a file or a directory. The name combo lists the
 * standard svn: names plus the existing ones; changing the name swaps between the text and boolean
 * radios and loads the existing value. Input is checked per editor through checkEditor. apply
 * copies every input into the result fields, may ask for one or two confirmations, and ends in
 * BaseDialog.apply; callers read the getters after that.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.subversion.javahl.SubversionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog for simple property set or deletion
 */
final class SetPropertyDialog extends BaseDialog implements EditorChecker {
    /**
     * Chooses directory or file validation and decides whether the depth chooser and the
     * include-directory checkbox can be used.
     */
    private final boolean directory;
    private final DepthChooser depthChooser;
    /**
     * Existing properties of the target, as SvnProperty elements; they feed the combo items and
     * the prefilled value.
     */
    private final Collection properties;

    private ComboEditor nameField;
    private RadioButton setValueRadio;
    private RadioButton setBooleanRadio;
    private RadioButton deleteRadio;
    private TextAreaEditor valueField;
    private CheckBoxEditor includeDirCheckbox;
    private CheckBoxEditor forceCheckbox;

    /**
     * The result fields are written only by apply. propertyValue holds the text for set, an empty
     * string for boolean and null for delete.
     */
    private String propertyName;
    private String propertyValue;
    private Depth recursionMode;
    private boolean forced;
    private boolean includeDirectory;

    @NotNull
    public static List collectPropertyNames(Collection properties) {
        final List names = new ArrayList();

        names.add("svn:eol-style");
        names.add("svn:executable");
        names.add("svn:externals");
        names.add("svn:ignore");
        names.add("svn:keywords");
        names.add("svn:mergeinfo");
        names.add("svn:mime-type");
        names.add("svn:needs-lock");

        Collections.sort(names);

        for (Iterator it = properties.iterator(); it.hasNext(); ) {
            final SvnProperty property = (SvnProperty) it.next();
            final String name = property.getName();
            if (!names.contains(name)) {
                names.add(name);
            }
        }

        return names;
    }

    public SetPropertyDialog(boolean directory, @NotNull DepthPreferences preferences, @NotNull Options mainOptions, @NotNull Authentication authentication, @NotNull Collection properties) {
        super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "suPropertiesSet", PropertyStrings.getSetDescription(), PropertyStrings.getSelectHint(), authentication);
        this.directory = directory;
        this.properties = properties;
        this.depthChooser = new DepthChooser(preferences);
        setTitle(PropertyStrings.getSetOrDeleteName());
        setSettingsKey("properties.set", mainOptions);
    }

    @Override
    public void checkEditor(@NotNull Editor editor)
            throws EditorCheckException {
        if (editor == nameField) {
            if (nameField.getTextOrNull() == null) {
                throw new EditorCheckException("Please enter or select the property name.");
            }
        } else if (editor == valueField) {
            // These locals shadow the result fields, which stay untouched here.
            final String propertyName = nameField.getText();
            final String propertyValue = valueField.getText();
            if (SvnProperty.isSvnInternalName(propertyName)) {
                try {
                    if (!directory) {
                        PropertyValidator.validate(NodeKind.FILE, "", propertyName, propertyValue, null, forceCheckbox.isSelected());
                    } else {
                        try {
                            PropertyValidator.validate(NodeKind.DIR, "", propertyName, propertyValue, null, forceCheckbox.isSelected());
                        } catch (SubversionException ignored) {
                            PropertyValidator.validate(NodeKind.FILE, "", propertyName, propertyValue, null, forceCheckbox.isSelected());
                        }
                    }
                } catch (SubversionException ignored) {
                    throw new EditorCheckException("Invalid value for SVN-internal property.");
                }
            }
        }
    }

    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        Composite panel = Composites.create(parent);

        this.nameField = new ComboEditor(PropertyStrings.getPropertyLabel(), panel);
        nameField.setItems(collectPropertyNames(properties), "");

        RadioGroup valueGroup = new RadioGroup();
        setValueRadio = new RadioButton(LabelFormat.format(PropertyStrings.getSetValueLabel()), valueGroup, panel);
        setBooleanRadio = new RadioButton(PropertyStrings.getSetBooleanLabel(), valueGroup, panel);
        deleteRadio = new RadioButton(PropertyStrings.getDeleteLabel(), valueGroup, panel);

        valueField = new TextAreaEditor(null, true, 250, 80, panel);

        Control recursionPanel = createRecursionPanel(panel);

        forceCheckbox = new CheckBoxEditor(PropertyStrings.getForceLabel(), panel);
        forceCheckbox.setSelected(false);

        // A depth change re-runs updateEnabledState, so the include-directory checkbox follows the
        // chosen depth.
        depthChooser.addDepthListener(() -> updateEnabledState());
        nameField.addChangeListener(event -> updateControlStates());
        nameField.requestFocus();
        // Set value starts selected; updateControlStates then swaps it for the boolean radio when
        // the name requires that.
        setValueRadio.select();
        updateControlStates();

        EditorListener updater = event -> updateEnabledState();

        setValueRadio.addChangeListener(updater);
        setBooleanRadio.addChangeListener(updater);
        deleteRadio.addChangeListener(updater);

        getEditorChecking().registerCheckingEditor(nameField, this);
        getEditorChecking().registerCheckingEditor(valueField, this);
        getEditorChecking().registerCheckingEditor(forceCheckbox, this);
        getEditorChecking().registerCheckingEditor(deleteRadio, this);

        updateEnabledState();

        // A file can only get depth EMPTY, which updateEnabledState also disables.
        if (!directory) {
            depthChooser.setDepth(Depth.EMPTY);
        }

        // Every input reports to the same changeListener, and each edit notifies it.
        nameField.addChangeListener(changeListener);
        setValueRadio.addChangeListener(changeListener);
        setBooleanRadio.addChangeListener(changeListener);
        deleteRadio.addChangeListener(changeListener);
        valueField.addChangeListener(changeListener);
        depthChooser.addChangeListener(changeListener);
        includeDirCheckbox.addChangeListener(changeListener);
        forceCheckbox.addChangeListener(changeListener);

        // Rows 0, 2, 4, 6, 8 and 10 hold the controls, with gap rows between them. The value field
        // sits in row 4, the fill row, so it takes up the extra height when the dialog is resized.
        final FormLayout layout = FormLayout.create(panel);
        layout.addPreferredColumn();
        layout.addFillColumn();

        layout.beginRows();
        layout.addRow();
        layout.addGapRow();

        layout.addRow();
        layout.addGapRow();

        layout.addFillRow();
        layout.addGapRow();

        layout.addRow();
        layout.addLargeGap();

        layout.addRow();
        layout.addLargeGap();

        layout.addRow();
        layout.addLabeled(nameField, 0, 0);
        // both radios share one cell; only one of them is visible at a time
        layout.add(setValueRadio, 2, 0, 1, 3);
        layout.add(setBooleanRadio, 2, 0, 1, 3);
        layout.add(valueField.getControl(), 4, 2);
        layout.add(deleteRadio, 6, 0, 1, 3);
        layout.add(recursionPanel, 8, 0, 1, 3);
        layout.add(forceCheckbox, 10, 0, 1, 3);

        return panel;
    }

    @Override
    protected void apply() {
        propertyName = nameField.getTextOrNull();
        if (setValueRadio.isSelected()) {
            propertyValue = valueField.getText();
        } else if (setBooleanRadio.isSelected()) {
            propertyValue = "";
        } else {
            propertyValue = null;
        }
        recursionMode = depthChooser.getDepth();
        forced = forceCheckbox.isSelected();
        includeDirectory = includeDirCheckbox.isSelected();

        if (setValueRadio.isSelected() && valueField.getTextOrNull() == null) {
            new ConfirmationDialog(null, PropertyStrings.getSetOrDeleteName(), "No property value specified, do you want to continue?",
                    "You have specified no property value to set. TalvaTra can set the propery value blank, but you probably might want to remove the property at all. In this case choose '"
                            + PropertyStrings.getDeleteLabel() + "'.", "Continue", false, getWindow()).show(new TaskBase() {
                @Override
                protected void execute() {
                    confirmAndApply();
                }
            });
        } else {
            confirmAndApply();
        }
    }

    /**
     * Meaningful only after apply; null before that, and null for a deletion.
     */
    @Nullable
    public String getPropertyName() {
        return propertyName;
    }

    @Nullable
    public String getPropertyValue() {
        return propertyValue;
    }

    public Depth getRecursionMode() {
        return recursionMode;
    }

    public boolean isForced() {
        return forced;
    }

    public boolean isIncludeDirectory() {
        return includeDirectory;
    }

    /**
     * Exactly these two names are treated as boolean, and they show the boolean radio instead of
     * the value field.
     */
    private static boolean isBooleanProperty(String name) {
        return "svn:executable".equals(name) || "svn:needs-lock".equals(name);
    }

    /**
     * Asks for extra confirmation only when svn:mergeinfo is deleted with include directory
     * checked; otherwise it goes straight to the base apply. The anonymous task calls
     * SetPropertyDialog.super.apply, because calling apply there would start the prompts again.
     */
    final void confirmAndApply() {
        if (deleteRadio.isSelected() && "svn:mergeinfo".equals(nameField.getText()) && includeDirCheckbox.isSelected()) {
            final String text = String.format("Do you actually want to delete the '%s' also for the currently selected directory?", "svn:mergeinfo");
            final String reason = String.format("Typically this command is used to get rid of '%s' for child directories and files. So '%s' should not be selected.", "svn:mergeinfo", PropertyStrings.getIncludeDirLabel());
            new ConfirmationDialog(null, PropertyStrings.getSetOrDeleteName(), text, reason, "Continue", false, getWindow()).show(new TaskBase() {
                @Override
                protected void execute() {
                    SetPropertyDialog.super.apply();
                }
            });
        } else {
            super.apply();
        }
    }

    /**
     * Loads the value of the first existing property whose name matches. A binary property or a
     * name with no match clears the field, since getTextValue returns null for binary values.
     */
    private void updateValueField() {
        String property = nameField.getText();
        for (Iterator it = this.properties.iterator(); it.hasNext(); ) {
            final SvnProperty prop = (SvnProperty) it.next();
            final String name = prop.getName();

            if (Objects.equals(property, name)) {
                String value = prop.getTextValue();
                valueField.setText(value);
                return;
            }
        }

        valueField.setText(null);
    }

    /**
     * The same WidthHint goes to the depth chooser and to the first column. The include-directory
     * checkbox is created here and starts selected.
     */
    private Control createRecursionPanel(Composite parent) {
        Composite panel = Composites.create(parent);
        WidthHint widthHint = new WidthHint();

        Control recursionPanel = depthChooser.createControl(widthHint, panel);
        this.includeDirCheckbox = new CheckBoxEditor(PropertyStrings.getIncludeDirLabel(), panel);
        includeDirCheckbox.setSelected(true);

        FormLayout layout = FormLayout.create(panel);
        layout.addColumn(0, widthHint);
        layout.addFillColumn();
        layout.beginRows();
        layout.addRow();
        layout.addGapRow();

        layout.addRow();
        layout.add(recursionPanel, 0, 0, 1, 3);
        layout.add(includeDirCheckbox.getControl(), 2, 2);

        return panel;
    }

    /**
     * Keeps the selection off a hidden radio: switching to svn:executable while set value is
     * selected selects the boolean radio and hides the value field. Delete stays selected in both
     * cases. The existing value is reloaded only for names that are not boolean.
     */
    private void updateControlStates() {
        final String property = nameField.getText();
        if (isBooleanProperty(property)) {
            if (setValueRadio.isSelected()) {
                setBooleanRadio.select();
            }

            valueField.setVisible(false);
            setValueRadio.setVisible(false);
            setBooleanRadio.setVisible(true);
        } else {
            if (setBooleanRadio.isSelected()) {
                setValueRadio.select();
            }

            setBooleanRadio.setVisible(false);
            setValueRadio.setVisible(true);

            updateValueField();
            valueField.setVisible(true);
        }
    }

    /**
     * The value field can be edited only while set value is selected. For a directory with depth
     * EMPTY, include directory is disabled and forced on. For a file, it is disabled and cleared,
     * so isIncludeDirectory gives false after apply.
     */
    private void updateEnabledState() {
        valueField.setEnabled(setValueRadio.isSelected());
        if (directory) {
            depthChooser.setEnabled(true);

            final boolean recursive = (depthChooser.getDepth() != Depth.EMPTY);
            includeDirCheckbox.setEnabled(recursive);
            if (!recursive) {
                includeDirCheckbox.setSelected(true);
            }
        } else {
            depthChooser.setEnabled(false);

            includeDirCheckbox.setEnabled(false);
            includeDirCheckbox.setSelected(false);
        }
    }

}

/*
 * Lays out the URL, path and revision fields in a one-column grid, loads them from a definition,
 * validates them and writes them back. setDefinition fills the fields and offers the other
 * definitions' URLs as suggestions. checkEditor runs for whichever registered editor is being
 * checked, and each rule is guarded by editor identity, so only that field's rule can fail. apply
 * trims the text and converts the revision with Long.valueOf, so it relies on the revision check
 * having passed.
 */
package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The fields of one svn:externals definition: the local path, the URL (relative forms allowed,
 * see {@link ExternalPathField}) and the pinned revision (empty for HEAD), with their checks.
 */
final class ExternalDefinitionPanel implements EditorChecker {
    final ExternalsResolver resolver;
    /**
     * The caller's list is kept as given, not copied here.
     */
    private final List<ExternalDefinition> others;
    private final Composite composite;
    private final TextEditor pathField;
    private final ExternalPathField urlField;
    private final TextEditor revisionField;

    /** others: the definitions beside the edited one, whose paths must differ and whose URLs are suggested. */
    ExternalDefinitionPanel(@NotNull ExternalsResolver resolver, @NotNull List<ExternalDefinition> others, @NotNull Composite parent) {
        this.resolver = resolver;
        this.others = others;
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        urlField = new ExternalPathField(this, "URL", composite, false);
        pathField = TextEditors.create("Path", composite);
        revisionField = TextEditors.create("Revision", composite);
        // Each field stretches across the width and keeps its natural height.
        for (Control control : List.of(urlField.getControl(), pathField.getControl(), revisionField.getControl())) {
            control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }
    }

    @NotNull
    Composite getControl() {
        return composite;
    }

    void register(@NotNull EditorChecking checking, @NotNull EditorListener changeListener) {
        // The URL field registers its input editor, because checkEditor identifies the URL field
        // by comparing against that same editor.
        for (Editor editor : List.of(urlField.getInputEditor(), pathField, revisionField)) {
            editor.addChangeListener(changeListener);
            checking.registerCheckingEditor(editor, this);
        }
    }

    void setDefinition(@Nullable ExternalDefinition definition) {
        final List<String> urls = new ArrayList<>();
        // The URLs of the other definitions become the URL field's suggestions.
        others.forEach(other -> urls.add(other.getUrl()));
        urlField.setValue(new InputValue(definition != null ? definition.getUrl() : "", urls));
        pathField.setText(definition != null ? definition.getPath() : "");
        // A definition without a revision shows an empty field, which stands for HEAD.
        revisionField.setText(definition != null && definition.getRevision() != null ? String.valueOf(definition.getRevision()) : "");
    }

    /** Writes the fields into the definition. */
    void apply(@NotNull ExternalDefinition definition) {
        definition.setUrl(urlField.getEditor().getText().trim());
        definition.setPath(pathField.getText().trim());
        // A blank or whitespace-only field becomes null (HEAD), and " 42 " becomes 42.
        definition.setRevision(revisionField.getText().isBlank() ? null : Long.valueOf(revisionField.getText().trim()));
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws EditorCheckException {
        // The field's URL object, in its string form, must contain "://".
        if (editor == urlField.getInputEditor() && !urlField.getUrl().toUrlString().contains("://")) {
            throw new EditorCheckException("Enter an absolute URL or one relative to ^/, ../, / or //.");
        }
        final String path = pathField.getText().trim();
        // Rejects an empty path, any space, a leading slash and any "..". For example, "lib/../x"
        // and "a..b" both fail.
        if (editor == pathField && (path.isEmpty() || path.contains(" ") || path.startsWith("/") || path.contains(".."))) {
            throw new EditorCheckException("Enter a relative local path without spaces.");
        }
        // Paths are compared as exact strings, so "lib" and "lib/" count as different paths.
        if (editor == pathField && others.stream().anyMatch(other -> other.getPath().equals(path))) {
            throw new EditorCheckException("An external is already defined for " + path + ".");
        }
        // "\\d*" accepts the empty string (HEAD) but rejects "-1" and "r42".
        if (editor == revisionField && !revisionField.getText().trim().matches("\\d*")) {
            throw new EditorCheckException("Enter a revision number, or nothing for HEAD.");
        }
    }
}

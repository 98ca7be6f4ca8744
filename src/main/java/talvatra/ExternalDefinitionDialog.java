/*
 * Collects one svn:externals definition, either a new one or an edit of an existing one, and hands
 * the outcome back to the caller. openAdd or openEdit first fills others and definition, because
 * open() calls createContents, which builds the panel from exactly those fields. On OK, apply
 * writes the panel's fields into a definition. The caller's consumer or changed callback then
 * runs.
 */
package talvatra;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds or edits one svn:externals definition ({@link ExternalDefinitionPanel}).
 */
final class ExternalDefinitionDialog extends BaseDialog {
    private final ExternalsResolver resolver;
    private ExternalDefinitionPanel panel;
    /**
     * A private copy of the caller's list, which the panel uses for duplicate-path checks and URL
     * suggestions.
     */
    private List<ExternalDefinition> others;
    /**
     * Stays null in add mode, which makes apply create a fresh definition.
     */
    @Nullable
    private ExternalDefinition definition;
    /**
     * Set only by apply, and read by openAdd once open() reports OK.
     */
    private ExternalDefinition result;

    ExternalDefinitionDialog(@NotNull String title, @NotNull String okLabel, @NotNull ApplicationContext context, @NotNull RepositoryAccess repository,
                             @NotNull ExternalsResolver resolver, @NotNull Authentication parent) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, "suExternalDefinition", title,
              "The URL may be relative: to the repository root (^/), this directory (../), the server (/) or the scheme (//).", parent);
        this.resolver = resolver;
        setTitle(title);
        getOkButton().setText(okLabel);
    }

    /** On OK hands the new definition to consumer. */
    void openAdd(@NotNull List items, @NotNull Consumer consumer) {
        others = new ArrayList<>(items);
        if (open()) {
            consumer.accept(result);
        }
    }

    /** On OK changes the definition and runs changed. */
    void openEdit(@NotNull ExternalDefinition definition, @NotNull List items, @NotNull Runnable changed) {
        this.definition = definition;
        others = new ArrayList<>(items);
        // The edited definition is dropped so that its unchanged path is not reported as already
        // defined.
        others.remove(definition);
        if (open()) {
            changed.run();
        }
    }

    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        panel = new ExternalDefinitionPanel(resolver, others, parent);
        panel.setDefinition(definition);
        panel.register(getEditorChecking(), changeListener);
        return panel.getControl();
    }

    @Override
    protected void apply() {
        // In edit mode the caller's own object is filled in place, so the change shows through the
        // caller's list. In add mode an empty definition is created and then filled by
        // panel.apply.
        result = definition != null ? definition : new ExternalDefinition("", "", null);
        panel.apply(result);
        super.apply();
    }
}

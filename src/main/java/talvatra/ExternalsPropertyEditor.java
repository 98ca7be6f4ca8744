/*
 * Edits the svn:externals property of one working-copy directory. createPropertyChange reads the
 * current value and, through info2, the directory's URL and repository root, and it does so
 * synchronously before any dialog opens. It builds a resolver for relative URLs, parses the
 * definitions and returns a change that opens the Dialog. On OK the rows are formatted and written
 * through SetPropertyOp.
 */
package talvatra;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.types.Info;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The svn:externals editor of a working-copy directory: a dialog around {@link ExternalsPage}
 * whose definitions are written back as svn:externals on OK.
 */
final class ExternalsPropertyEditor extends PropertyDefinition {
    private final WorkingCopy workingCopy;

    ExternalsPropertyEditor(@NotNull SvnTarget target, @NotNull WorkingCopy workingCopy) {
        super(target, "svn:externals");
        this.workingCopy = workingCopy;
    }

    @Override
    @Nullable
    protected PropertyChange createPropertyChange(@NotNull SvnTarget target, @NotNull List properties, @NotNull OperationContext context) {
        // The first property's text, or null when the list is empty, which
        // ExternalDefinition.parse then receives.
        final String value = properties.isEmpty() ? null : ((SvnProperty) properties.getFirst()).getTextValue();
        final List<Info> info = new ArrayList<>();
        try {
            // Depth.empty asks about the target alone, and info::add collects the resulting
            // entries.
            context.getClient().getClient().info2(target.getPath().toString(), null, null, org.apache.subversion.javahl.types.Depth.empty, null, info::add);
        } catch (ClientException e) {
            // The checked ClientException is rethrown wrapped in InvalidPathException.
            throw new InvalidPathException(e);
        }
        // Relative definitions are resolved against the first entry's URL and repository root.
        final ExternalsResolver resolver = new RelativeExternalsResolver(RepositoryUrl.parse(info.getFirst().getUrl()),
                                                                         RepositoryUrl.parse(info.getFirst().getReposRootUrl()));
        final List<ExternalDefinition> definitions = ExternalDefinition.parse(value);
        return parent -> {
            final Dialog dialog = new Dialog(resolver, definitions, parent);
            if (dialog.open()) {
                final String newValue = ExternalDefinition.format(dialog.definitions);
                // An empty formatted text is passed as a null value rather than as an empty
                // string.
                CommandRunner.run(workingCopy, new SetPropertyOp(Set.of(target), getName(), newValue.isEmpty() ? null : newValue, false),
                                  Messages.get("Set Property"));
            }
        };
    }

    /** The dialog: the definitions table with its buttons; its rows are taken on OK. */
    private final class Dialog extends BaseDialog {
        private final ExternalsResolver resolver;
        /**
         * Replaced by apply, and read by the change callback after open() reports OK.
         */
        private List<ExternalDefinition> definitions;
        private ExternalsPage page;

        Dialog(ExternalsResolver resolver, List<ExternalDefinition> definitions, Authentication parent) {
            super(SWT.DIALOG_TRIM | SWT.RESIZE, "suExternals", "Edit svn:externals",
                  "Each external checks a URL out into a local path, at a pinned revision or HEAD.", parent);
            this.resolver = resolver;
            this.definitions = definitions;
            setTitle("svn:externals");
        }

        @Override
        @NotNull
        protected Control createContents(@NotNull Composite parent) {
            // Each runnable handed to the repository access starts on a new virtual thread named
            // "externals".
            final RepositoryAccess access = new RepositoryAccess(workingCopy, runnable -> Thread.ofVirtual().name("externals").start(runnable));
            page = new ExternalsPage(new ApplicationContext(workingCopy.getClientSource()), access, resolver, getWindow());
            final Control control = page.createControl(ButtonBar.create(), parent);
            page.setDefinitions(definitions);
            return control;
        }

        @Override
        protected void apply() {
            // A snapshot of the page's rows at OK time.
            definitions = new ArrayList<>(page.getDefinitions());
            super.apply();
        }
    }
}

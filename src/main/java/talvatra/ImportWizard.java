/*
 * Drives an import through four pages in order: local directory, repository URL, location in that
 * repository, and the project choice. The pages share the wizard's directory, repository, location
 * and createProject fields; the repository and location pages check their input against the server
 * before going on. goNext records how far the user has got, so selectPage cannot jump past a page
 * that was never confirmed. finish imports the directory in one commit, saves the repository under
 * REPOSITORY_KEY, and can check the target out over the directory and open it as a project.
 */
package talvatra;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.SubversionException;
import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.DirEntry;
import org.apache.subversion.javahl.types.Revision;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The import wizard: a local directory, a repository, the location in it (where new directories
 * may be created) and whether the directory becomes a project. Finishing imports the directory.
 */
public final class ImportWizard extends WizardDialog {
    private static final Logger log = LoggerFactory.getLogger("import");
    /** Settings key of the repository URL last imported into. */
    static final String REPOSITORY_KEY = "import.repository";

    private final List<RepositoryUrl> repositories;
    private final List<Path> projects;
    private final ApplicationContext context;
    private final ViewStateStore settings;
    private final Authentication parent;
    private Path directory;
    @Nullable
    private RepositoryUrl repository;
    /**
     * Starts at the repository root and goes back to it whenever a different repository is
     * confirmed.
     */
    private MergeInfoPath location = MergeInfoPath.ROOT;
    /**
     * Read by finish; the project page's checkbox writes it.
     */
    private boolean createProject = true;
    private final List<WizardPage> pages = new ArrayList<>();
    /**
     * Set by show; handleResult reports to it, so show must run before the wizard can close.
     */
    private DialogCallback callback;
    /** The index of the furthest page reached through Next. */
    private int reached;

    public ImportWizard(@NotNull List<RepositoryUrl> repositories, @NotNull List<Path> projects, @Nullable RepositoryUrl url,
                        @NotNull ApplicationContext context, @NotNull ViewStateStore settings, @NotNull Authentication parent) {
        super("import", null, parent);
        this.repositories = repositories;
        this.projects = projects;
        this.context = context;
        this.settings = settings;
        this.parent = parent;
        final String last = settings.loadValue(REPOSITORY_KEY);
        // The repository is chosen in this order: an explicit URL, then the URL saved at the last
        // finish, then the first known repository, else null.
        this.repository = url != null ? url : last != null ? RepositoryUrl.parse(last) : repositories.isEmpty() ? null : repositories.getFirst();
    }

    /** Opens the wizard on its first page; a later page can be shown once the ones before accepted their input. */
    public void show(@NotNull DialogCallback callback) {
        this.callback = callback;
        initialize();
        setTitle(ImportTexts.getTitle());
        // The first page is selected and notified explicitly, since goNext sends onSelected only
        // after a move to another page.
        selectPage(pages.getFirst());
        pages.getFirst().onSelected();
        open();
    }

    @Override
    protected void createItemPanels() {
        // The order added here is the page order; reached and selectPage index into this list.
        pages.add(new LocalDirectoryPage(parent, this));
        pages.add(new RepositoryPage());
        pages.add(new LocationPage());
        pages.add(new ProjectPage());
    }

    @Override
    public void goNext() {
        final WizardStepPage current = getCurrentPage();
        // Leaving page 0 sets reached to 1, which makes page 1 selectable; Math.max keeps reached
        // from shrinking when Next is used again from an earlier page.
        reached = Math.max(reached, pages.indexOf(current) + 1);
        super.goNext();
        // When the page's confirm step refuses, the current page is unchanged and no onSelected is
        // sent; nothing is sent once the wizard is disposed.
        if (getCurrentPage() != current && !isDisposed()) {
            ((WizardPage) getCurrentPage()).onSelected();
        }
    }

    /** Shows the page, or the last page reached when it lies beyond. */
    @Override
    public void selectPage(@NotNull WizardStep step) {
        // Clamps the requested index to reached: with reached at 1, asking for page 3 shows page
        // 1.
        super.selectPage(pages.get(Math.min(pages.indexOf(step), reached)));
    }

    @Override
    protected void handleResult(int code) {
        super.handleResult(code);
        // Only the FINISH code reports FINISHED; every other close reports null.
        callback.closed(code == FINISH ? WizardCallback.FINISHED : null);
    }

    /** The import works on an unversioned directory: it has no working-copy models. */
    @Override
    protected ModelProvider getModelProvider() {
        return List::of;
    }

    @Override
    protected Control createContentControl(Composite parent) {
        return null;
    }

    @Override
    protected void applyVisibility(boolean visible) {
    }

    void setDirectory(@NotNull Path directory) {
        // Kept absolute and normalized; finish compares this form against the open project roots.
        this.directory = directory.toAbsolutePath().normalize();
    }

    /**
     * Imports the directory into the chosen location in one commit. With a project chosen, the
     * directory then becomes a working copy of the imported location and opens as a project.
     */
    void finish(@NotNull ProjectManager projectManager) {
        // The import target is the repository URL extended by the chosen location; the bare
        // repository URL is the one saved.
        final String target = repository.resolve(location).toUrlString();
        settings.saveValue(REPOSITORY_KEY, repository.toUrlString());
        final ISVNClient client = context.getClientFactory().createClient();
        try {
            // Depth.infinity imports the whole tree; the message callback ignores the item list
            // and builds the log message from the import label and the directory's name.
            client.doImport(directory.toString(), target, Depth.infinity, false, false, null,
                            items -> ImportTexts.getImportLabel() + " " + directory.getFileName(), null);
            log.info("imported " + directory + " into " + target);
            if (createProject) {
                // Checking the target out at HEAD over the directory that was just imported makes
                // that directory its working copy.
                client.checkout(target, directory.toString(), Revision.HEAD, Revision.HEAD, Depth.infinity, false, true);
                // A directory that is already open as a project is not opened a second time.
                if (!projects.contains(directory)) {
                    projectManager.getImportContext().openProject(directory);
                }
            }
        } catch (ClientException e) {
            // A failure in either the import or the checkout shows its message and skips the steps
            // after it; the client is disposed in every case.
            ConfirmationDialogs.showMessage("import.failed", ImportTexts.getTitle(), e.getMessage(), null, true, parent.getShell());
        } finally {
            client.dispose();
        }
    }

    /** Whether the location follows the Subversion layout: a directory named "trunk". */
    public static boolean isTrunk(@NotNull MergeInfoPath location) {
        // Only the last path element counts, e.g. a location ending in /trunk passes but one
        // ending in /trunk/src does not.
        return "trunk".equals(location.getName());
    }

    /** Whether the URL names a repository directory that has entries; a missing one has none. */
    public static boolean hasEntries(@NotNull ISVNClient client, @NotNull String url) {
        final boolean[] found = {false};
        try {
            // With immediates the listing also reports the directory itself, with an empty path;
            // only a non-empty path counts as an entry. The one-element array lets the lambda set
            // the result.
            client.list(url, Revision.HEAD, Revision.HEAD, Depth.immediates, DirEntry.Fields.all, false,
                        (entry, lock) -> found[0] |= !entry.getPath().isEmpty());
        } catch (ClientException e) {
            // A missing URL, or any other client error, counts as having no entries.
            return false;
        }
        return found[0];
    }

    /** The URL of the repository (or a directory in it) to import into. */
    private final class RepositoryPage extends WizardPage implements EditorChecker {
        private TextEditor urlField;

        RepositoryPage() {
            super("Repository", ImportWizard.this);
        }

        @Override
        @NotNull
        public String getDescription() {
            return ImportTexts.getRepositoryDescription();
        }

        @Override
        @NotNull
        public Control createControl(@NotNull Composite parent) {
            final Composite composite = WidgetFactory.createOutlinedComposite(parent);
            urlField = TextEditors.create("URL", composite);
            final org.eclipse.swt.widgets.List known = new org.eclipse.swt.widgets.List(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
            repositories.forEach(url -> known.add(url.toUrlString()));
            known.addListener(SWT.Selection, e -> {
                // Only a single selection is copied into the URL field; the field stays freely
                // editable.
                if (known.getSelectionCount() == 1) {
                    urlField.setText(known.getSelection()[0]);
                }
            });
            // Prefilled with the current repository choice, if there is one.
            if (repository != null) {
                urlField.setText(repository.toUrlString());
            }
            getEditorChecking().registerCheckingEditor(urlField, this);
            LayoutColumn.create(composite).add(urlField).add(known);
            known.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            return composite;
        }

        @Override
        public void checkEditor(@NotNull Editor editor) throws EditorCheckException {
            try {
                // A URL that parseStrict rejects fails the check; onConfirm later parses the same
                // text with the lenient parse.
                RepositoryUrl.parseStrict(urlField.getText());
            } catch (SubversionException e) {
                throw new EditorCheckException("Please enter a valid repository URL.");
            }
        }

        @Override
        protected void onConfirm(@NotNull Runnable okAction) {
            // Runs the editor check first, so only a well-formed URL reaches the server check
            // below.
            if (!validate(null)) {
                return;
            }
            final RepositoryUrl url = RepositoryUrl.parse(urlField.getText());
            final ISVNClient client = context.getClientFactory().createClient();
            try {
                // info2 at HEAD with an empty callback only proves that the URL can be reached; on
                // failure the message is shown and the page stays.
                client.info2(url.toUrlString(), Revision.HEAD, Revision.HEAD, Depth.empty, null, info -> { });
            } catch (ClientException e) {
                showMessage(e.getMessage());
                return;
            } finally {
                client.dispose();
            }
            // A different repository makes the chosen location meaningless, so it goes back to the
            // root; confirming the same URL keeps the location.
            if (!url.equals(repository)) {
                location = MergeInfoPath.ROOT;
            }
            repository = url;
            okAction.run();
        }
    }

    /** The directory of the repository to import into: an existing one or a new one. */
    private final class LocationPage extends WizardPage {
        private Tree tree;
        private Label target;

        LocationPage() {
            super(ImportTexts.getLocationLabel(), ImportWizard.this);
        }

        @Override
        @NotNull
        public String getDescription() {
            return ImportTexts.getLocationDescription();
        }

        @Override
        @NotNull
        public Control createControl(@NotNull Composite parent) {
            final Composite composite = WidgetFactory.createOutlinedComposite(parent);
            tree = new Tree(composite, SWT.SINGLE | SWT.BORDER);
            // Children load on expansion; the data of each item is its path relative to the
            // repository root.
            tree.addListener(SWT.Expand, e -> fill((TreeItem) e.item));
            tree.addListener(SWT.Selection, e -> select((MergeInfoPath) e.item.getData()));
            final Button create = new Button(composite, SWT.PUSH);
            create.setText(Internationalization.translate(CreateDirectoryTexts.getTitle() + Labels.ELLIPSIS, WidgetType.button, null));
            create.addListener(SWT.Selection, e -> createDirectory());
            target = new Label(composite, SWT.NONE);
            LayoutColumn.create(composite).add(tree).add(create).add(target);
            tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            create.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
            return composite;
        }

        @Override
        public void onActivate() {
            // If the tree already shows the current repository, it is not rebuilt, which keeps its
            // expansions and selection.
            if (tree.getItemCount() > 0 && repository.toUrlString().equals(tree.getItem(0).getText())) {
                return;
            }
            tree.removeAll();
            final TreeItem root = new TreeItem(tree, SWT.NONE);
            root.setText(repository.toUrlString());
            root.setData(MergeInfoPath.ROOT);
            // A child without data marks a directory whose children are not loaded yet, and it
            // gives the item an expand arrow; fill replaces it.
            new TreeItem(root, SWT.NONE);
            fill(root);
            root.setExpanded(true);
            tree.setSelection(root);
            select(MergeInfoPath.ROOT);
        }

        /** Lists the subdirectories of the item's directory on its first expansion. */
        private void fill(TreeItem item) {
            // Loads only when the single child is the dataless marker. A directory already listed
            // whose only subdirectory has data is not listed again, and a new item that has no
            // marker is left as it is.
            if (item.getItemCount() != 1 || item.getItem(0).getData() != null) {
                return;
            }
            item.getItem(0).dispose();
            final MergeInfoPath path = (MergeInfoPath) item.getData();
            final ISVNClient client = context.getClientFactory().createClient();
            try {
                client.list(repository.resolve(path).toUrlString(), Revision.HEAD, Revision.HEAD, Depth.immediates, DirEntry.Fields.all, false, (entry, lock) -> {
                    // The directory itself comes back with an empty path, and files are skipped;
                    // each subdirectory gets a marker child so that it can expand.
                    if (!entry.getPath().isEmpty() && entry.getNodeKind() == org.apache.subversion.javahl.types.NodeKind.dir) {
                        addItem(item, path.resolve(entry.getPath()), entry.getPath(), true);
                    }
                });
            } catch (ClientException e) {
                showMessage(e.getMessage());
            } finally {
                client.dispose();
            }
        }

        private TreeItem addItem(TreeItem parentItem, MergeInfoPath path, String label, boolean existing) {
            final TreeItem item = new TreeItem(parentItem, SWT.NONE);
            item.setText(label);
            item.setData(path);
            // Only directories that exist in the repository get a marker; a planned one has
            // nothing to load.
            if (existing) {
                new TreeItem(item, SWT.NONE);
            }
            return item;
        }

        private void select(MergeInfoPath path) {
            location = path;
            // The label shows the full target URL; layout(true) sizes it again for the new text.
            target.setText(repository.resolve(path).toUrlString());
            target.getParent().layout(true);
        }

        /**
         * Asks for a new directory below the selected one. It is created in the repository at
         * once, or else added as the location the import will create.
         */
        private void createDirectory() {
            // With no single selection, the new directory goes below the root item.
            final TreeItem parentItem = tree.getSelectionCount() == 1 ? tree.getSelection()[0] : tree.getItem(0);
            final CreateDirectoryDialog dialog = new CreateDirectoryDialog(parent);
            // A cancelled dialog, or one without a validated path, changes nothing.
            if (!dialog.open() || dialog.getValidatedPath() == null) {
                return;
            }
            final MergeInfoPath path = ((MergeInfoPath) parentItem.getData()).resolve(dialog.getValidatedPath());
            if (dialog.isCreatingDirectory()) {
                final ISVNClient client = context.getClientFactory().createClient();
                try {
                    // The true argument lets mkdir create missing parents, so a nested path such
                    // as a/b is created in a single commit.
                    client.mkdir(Set.of(repository.resolve(path).toUrlString()), true, null,
                                 items -> CreateDirectoryTexts.getTitle() + " " + path.asString(), null);
                } catch (ClientException e) {
                    showMessage(e.getMessage());
                    return;
                } finally {
                    client.dispose();
                }
            }
            // fill runs before the lookup so that an unloaded parent's listing includes a
            // directory just created. A directory not yet created, or a nested one such as a/b, is
            // added directly with its relative path as the label.
            fill(parentItem);
            parentItem.setExpanded(true);
            final TreeItem item = Arrays.stream(parentItem.getItems()).filter(i -> path.equals(i.getData())).findFirst()
                .orElseGet(() -> addItem(parentItem, path, dialog.getValidatedPath().asString(), false));
            tree.setSelection(item);
            select(path);
        }

        @Override
        protected void onConfirm(@NotNull Runnable okAction) {
            // A location whose last element is not trunk needs the user's agreement; declining
            // keeps the page.
            if (!isTrunk(location) && !ConfirmationDialogs.confirm("import.noTrunk", ImportTexts.getNoTrunkTitle(), ImportTexts.getNoTrunkQuestion(),
                                                                   ImportTexts.getTrunkHint(), ImportTexts.getContinueLabel(), false, getShell())) {
                return;
            }
            final ISVNClient client = context.getClientFactory().createClient();
            try {
                // A target that already has entries asks a second time; a missing or empty target,
                // or one that cannot be listed, goes on without asking.
                if (hasEntries(client, repository.resolve(location).toUrlString())
                    && !ConfirmationDialogs.confirm("import.nonEmpty", ImportTexts.getNonEmptyTitle(), ImportTexts.getNonEmptyQuestion(),
                                                    ImportTexts.getNonEmptyWarning(), ImportTexts.getImportLabel(), true, getShell())) {
                    return;
                }
            } finally {
                client.dispose();
            }
            okAction.run();
        }
    }

    /** Whether the imported directory becomes a working copy and opens as a project. */
    private final class ProjectPage extends WizardPage {
        ProjectPage() {
            super(ImportTexts.getProjectLabel(), ImportWizard.this);
        }

        @Override
        @NotNull
        public String getDescription() {
            return ImportTexts.getProjectDescription();
        }

        @Override
        @NotNull
        public Control createControl(@NotNull Composite parent) {
            final Composite composite = WidgetFactory.createOutlinedComposite(parent);
            final CheckBoxEditor projectBox = new CheckBoxEditor("Create a project: the directory becomes a working copy of the import", composite);
            projectBox.setSelected(createProject);
            // The checkbox writes straight into createProject, which finish reads; this page
            // overrides no confirm step.
            projectBox.addChangeListener(editor -> createProject = projectBox.isSelected());
            LayoutColumn.create(composite).add(projectBox);
            return composite;
        }
    }
}

/*
 * Shows a window listing the commits of a project's repository, grouped by watched source, with a
 * toolbar, a status line and a column tree. open builds the view, registers it with a shared
 * refresh manager created on first use, and starts a refresh. The manager calls back onRefreshed,
 * which copies entries from the shared log cache into the registry and rebuilds the tree roots.
 * Every CacheStats change redraws the status line on the UI thread through showState. The manager,
 * log cache, event bus, client and preferences are static and shared by all open views.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.types.Info;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;

import com.miratra.talvatra.RepositoryClient;

/**
 * The Transactions window of a project: the commits that arrived in its repository (all of it,
 * those touching the working copy first), kept by the program's {@link RefreshManager}, which
 * refreshes them while idle, on demand and after repository events.
 */
public final class TransactionsView implements RefreshableCache, UpdateView, ColumnContext {
    /** Posts repository changes made by the program (e.g. commits) to the refresh. */
    public static final EventBus EVENTS = new EventBus();
    /** Offline while its state is false (the "Work Offline" action). */
    public static final RepositoryClient CLIENT = new RepositoryClient();
    /** The refresh preferences: automatic refresh delay in seconds (transactions.refreshDelay), prompts allowed. */
    public static final CacheChangeEvents PREFERENCES = new CacheChangeEvents(AppConfig.getInt("transactions.refreshDelay", 1, 86400, 300), true);
    /**
     * Both fields are set together by the first getManager call and never reset. onRefreshed reads
     * logCache directly, which relies on the calling manager having been created by that same
     * call.
     */
    private static RefreshManager manager;
    private static LogCache logCache;

    private final Shell shell;
    private final Project project;
    private final RepositoryTarget target;
    private final UpdateRegistry registry = new UpdateRegistry();
    /**
     * asyncExec moves each stats change onto the UI thread before showState touches widgets,
     * whatever thread reported it.
     */
    private final CacheStats stats = new CacheStats(s -> SwtDisplay.asyncExec(this::showState));
    private final TreeControl tree;
    private final Label status;
    /**
     * Holds the last entry list seen for each source, so a changed list is noticed even when its
     * newest timestamp stays the same.
     */
    private final Map<Object, List<RawEntry>> shownEntries = new java.util.HashMap<>();
    /**
     * Holds the revision of the working-copy root, or -1 when it cannot be read; getKind compares
     * every commit against it.
     */
    private long workingCopyRevision;
    /**
     * Holds the error last drawn in the tree, so showState rebuilds the roots only when the error
     * object changes.
     */
    private Throwable shownError;

    private TransactionsView(Shell shell, Project project, RepositoryTarget target) {
        this.shell = shell;
        this.project = project;
        this.target = target;
        shell.setLayout(new GridLayout(1, false));
        final ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
        addItem(toolBar, "Refresh", this::refresh);
        // Force Refresh asks the manager for a full refresh of type UPDATE_FORCED, while the plain
        // Refresh button asks for a manual, non-full one.
        addItem(toolBar, "Force Refresh", () -> applyUpdateState(RefreshType.UPDATE_FORCED, true));
        final ColumnFactoryBase offline = DefaultColumnFactory.createDefault(CLIENT);
        // After the toggle runs, the status line is redrawn at once, so the "Offline." prefix
        // changes without waiting for a refresh.
        addItem(toolBar, offline.getLabel(), () -> {
            offline.perform();
            showState();
        }).setToolTipText(offline.getDescriptionText());
        status = new Label(shell, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        final UpdateHandler message = new UpdateHandler(this);
        // The message column fetches content through the shared log cache, so opening the first
        // view creates the manager at this point.
        message.setContentFetcher(new DefaultContentFetcher(project.getClientFactory(), getManagerLogCache()));
        // There is one renderer array per column, and their order must match the eight header
        // titles passed to TreeControl below.
        final List<DetailsRendererBase[]> columns = List.of(
                new DetailsRendererBase[] {new VersionDescriptionRenderer(this)},
                new DetailsRendererBase[] {new NameColumn(this, true, 1)},
                new DetailsRendererBase[] {new DateColumn(this, DateFormatter.DEFAULT)},
                new DetailsRendererBase[] {message},
                new DetailsRendererBase[] {new BranchColumn(this)},
                new DetailsRendererBase[] {new RevisionColumn(this)},
                new DetailsRendererBase[] {new EntryCountColumn(this)},
                new DetailsRendererBase[] {new PathColumn(this, false, 1)});
        tree = new TreeControl(shell, new UpdateTreeModel(), List.of("Revision", "Author", "Date", "Message", "Branch", "Changes", "", "Path"), columns, new RevisionTreeRenderer(this, 1));
        tree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tree.addSelectionListener(new ResourceFilter());
        final Menu menu = new Menu(tree.getTree());
        addCopyItem(menu, "Copy Revision", new RevisionNumberRowValue());
        addCopyItem(menu, "Copy URL", new RevisionTextRowValue());
        addCopyItem(menu, "Copy Path", new LabelRowValue());
        addCopyItem(menu, "Copy Path and Revision", new RevisionLabelRowValue());
        tree.getTree().setMenu(menu);
    }

    /** Opens the Transactions window of the project's working copy and refreshes it. */
    @NotNull
    public static TransactionsView open(@NotNull Shell parent, @NotNull Project project) {
        final Shell shell = new Shell(parent, SWT.SHELL_TRIM);
        shell.setText("Transactions - " + project.getName());
        // readTarget throws InvalidPathException when the project root yields no info, before the
        // view is registered or shown.
        final TransactionsView view = new TransactionsView(shell, project, readTarget(project));
        // The working-copy revision is read before the first refresh, so getKind has a value when
        // rows are first drawn.
        view.readWorkingCopyRevision();
        final RefreshManager refresh = getManager();
        refresh.addCache(view, false);
        shell.addListener(SWT.Dispose, e -> {
            // On dispose, the view is removed from the shared manager. onRefreshed and showState
            // still check for disposal, because callbacks may already be queued.
            view.stats.setBusy(true);
            refresh.removeCache(view);
        });
        shell.setSize(1000, 500);
        shell.open();
        view.refresh();
        return view;
    }

    /** Tells the refresh that the program changed the project's repository (e.g. committed to it). */
    public static void repositoryChanged(@NotNull Project project) {
        // Nothing is posted when the client cannot describe the project root, that is, on a
        // ClientException or an empty result.
        final Info info = info(project);
        if (info != null) {
            // The event carries the working copy's URL together with its repository root.
            EVENTS.post(new RepoEvent(RepositoryUrl.of(info.getUrl(), info.getReposRootUrl())));
        }
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    @NotNull
    public Label getStatus() {
        return status;
    }

    @Override
    public void refresh() {
        applyUpdateState(RefreshType.UPDATE_MANUAL, false);
    }

    @Override
    public void applyUpdateState(RefreshType refreshType, boolean fullRefresh) {
        // Refresh and both toolbar buttons all go through the shared manager, which refreshes this
        // view's items.
        getManager().refreshAll(this, refreshType, fullRefresh);
    }

    @Override
    public Set getDirtyItems() {
        // the repository may have changed any time
        return getItems();
    }

    @Override
    public Set getItems() {
        // The view has a single key: its target at HEAD.
        return Set.of(new CacheKey(target, ItemRevision.HEAD));
    }

    /** Takes the fetched entries into the registry when they changed since the last time. */
    @Override
    public void onRefreshed(Map timestampedItems, Map revisions) {
        // The manager may call back after the window has closed, when the widgets are already
        // gone.
        if (shell.isDisposed()) {
            return;
        }
        final long oldRevision = workingCopyRevision;
        readWorkingCopyRevision();
        // A new working-copy revision alone forces a redraw, because getKind depends on it even
        // when no entries changed.
        boolean changed = oldRevision != workingCopyRevision;
        for (Object key : timestampedItems.keySet()) {
            final RepositoryTarget source = (RepositoryTarget) key;
            final List<RawEntry> entries = logCache.getSession(source).getEntries();
            // The first entry is treated as the latest; with no entries the timestamp is 0.
            final long latest = entries.isEmpty() ? 0 : entries.getFirst().date();
            // put returns the previous list, so rebuilt is true the first time a source is seen
            // and whenever the new list is not equal to the stored one.
            final boolean rebuilt = !entries.equals(shownEntries.put(source, entries));
            // The registry is refilled when it has no updates for the source, when its latest
            // timestamp differs, or when the list changed; otherwise the source is left as it is.
            if (registry.getUpdates(source) == null || registry.getLatestTimestamp(source) != latest || rebuilt) {
                registry.putUpdates(source, entries, (RepositoryUrl) revisions.get(source), EVENTS);
                changed = true;
            }
        }
        if (changed) {
            showEntries();
        }
    }

    @Override
    public Authentication getAuthentication() {
        return new Authentication(shell);
    }

    @Override
    public CacheStats getStats() {
        return stats;
    }

    @Override
    public RevisionKind getKind(TransactionEntry entry) {
        // For example, with the working copy at r120, r120 and earlier are UNCHANGED and r121 is
        // HIGHLIGHTED. With -1, every commit is highlighted.
        return entry.getRevision() <= workingCopyRevision ? RevisionKind.UNCHANGED : RevisionKind.HIGHLIGHTED;
    }

    /** Only commits touching the working copy can be taken into it. */
    @Override
    public boolean isSelectable(TransactionEntry entry) {
        return isRelevant(entry);
    }

    @Override
    public boolean isRelevant(TransactionEntry entry) {
        // Priority is above 0 only when one of the entry's changed paths overlaps the source path.
        return entry.getPriority() > 0;
    }

    private void showEntries() {
        final List<UpdateDescription> roots = new ArrayList<>();
        // The list is sorted once and then filtered per source, so each group keeps the registry's
        // order.
        final List sorted = registry.getSortedUpdates();
        for (Object source : registry.getSources()) {
            final List<TransactionEntry> entries = new ArrayList<>();
            for (Object entry : sorted) {
                if (((TransactionEntry) entry).getSource().equals(source)) {
                    entries.add((TransactionEntry) entry);
                }
            }
            final UpdateDescription description = new UpdateDescription();
            description.setUpdate(new RevisionGroup(source.toString(), entries));
            // The group label is the registry's context for the source followed by its count, such
            // as "  (3 revisions)".
            description.setDefaultMessage(new TextMessage(registry.getContext((RepositoryTarget) source) + "  (" + entries.size() + " revisions)"));
            // A fetch error for the source, looked up by its URL, becomes the group's custom
            // message; null clears it.
            final Throwable error = (Throwable) stats.getErrors().get(((RepositoryTarget) source).getUrl());
            description.setCustomMessage(error != null ? error.getMessage() : null);
            roots.add(description);
        }
        // All roots are replaced on every call, so the groups are always rebuilt from the
        // registry.
        tree.setRoots(roots);
    }

    /** Shows the refresh state: pending, offline, the error or the count of revisions. */
    private void showState() {
        // A queued asyncExec may run after the window has closed.
        if (status.isDisposed()) {
            return;
        }
        // Pending state and errors are both keyed by the target URL, the same key showEntries uses
        // for errors.
        final PendingState pending = (PendingState) stats.getPending().get(target.getUrl());
        final Throwable error = (Throwable) stats.getErrors().get(target.getUrl());
        // The disabled setting takes precedence over offline in the prefix.
        final String mode = AppConfig.getBoolean("transactions.disabled", false) ? "Transactions are disabled. " : CLIENT.isOffline() ? "Offline. " : "";
        if (pending != null) {
            // update() chooses between "Fetching" and "Loading", and a non-null handle is appended
            // as "(r" + handle + ")".
            status.setText(mode + (pending.update() ? "Fetching " : "Loading ") + target.getUrl() + (pending.handle() != null ? " (r" + pending.handle() + ")" : "") + " ...");
        } else if (error != null) {
            status.setText(mode + "Error: " + error.getMessage());
        } else {
            final List updates = registry.getUpdates(target);
            // Until the registry holds entries for the target, the text is just the mode prefix.
            status.setText(mode + (updates == null ? "" : updates.size() + " revisions, latest " + new Date(registry.getLatestTimestamp(target))));
        }
        // With no sources, an empty group for the target is added once; after that, sources are
        // never empty here.
        if (registry.getSources().isEmpty()) {
            // the repository row, for the error or the revisions to come
            registry.putUpdates(target, List.of(), target.getUrl().getRepoRoot(), EVENTS);
            showEntries();
        }
        // Comparison is by identity, so a new error object or a cleared error rebuilds the tree
        // once, and only when no fetch is pending.
        if (error != shownError && pending == null) {
            shownError = error;
            showEntries();
        }
    }

    private void readWorkingCopyRevision() {
        final Info info = info(project);
        // -1 when no info is available.
        workingCopyRevision = info != null ? info.getRev() : -1;
    }

    private static RepositoryTarget readTarget(Project project) {
        final Info info = info(project);
        if (info == null) {
            throw new InvalidPathException("Not a working copy: " + project.getRoot());
        }
        return new RepositoryTarget(RepositoryUrl.of(info.getUrl(), info.getReposRootUrl()));
    }

    private static Info info(Project project) {
        final List<Info> result = new ArrayList<>();
        try {
            // Depth.empty limits the query to the root itself, and the callback collects the
            // results; any ClientException turns into null.
            project.getClient().info2(project.getRoot().toString(), null, null, org.apache.subversion.javahl.types.Depth.empty, null, result::add);
        } catch (ClientException e) {
            return null;
        }
        // Only the first info is used.
        return result.isEmpty() ? null : result.getFirst();
    }

    /** The log cache of the program's refresh, shared with the log windows. */
    static synchronized LogCache getManagerLogCache() {
        // Called for its effect of creating the manager and the log cache.
        getManager();
        return logCache;
    }

    private static synchronized RefreshManager getManager() {
        if (manager == null) {
            // The pool grows as needed, and daemon threads do not keep the JVM running once other
            // threads end.
            final Executor executor = Executors.newCachedThreadPool(r -> {
                final Thread thread = new Thread(r, "Transaction-Refresher");
                thread.setDaemon(true);
                return thread;
            });
            logCache = new LogCache(SvnClientFactory.DEFAULT);
            // The log cache, preferences, event bus and client given to the manager are the same
            // static instances the views use.
            manager = new RefreshManager(logCache, PREFERENCES, new Settings(SvnClientFactory.DEFAULT), EVENTS, CLIENT, executor);
        }
        return manager;
    }

    /** A menu item copying the text the value gives for the selected commit or changed path. */
    private void addCopyItem(Menu menu, String text, RowValue value) {
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> {
            // A new selection is built on each click, so it reads the tree's current row.
            final FileSelection selection = new TreeSelection();
            // Nothing is copied when no row is selected or when the selected node's item is not a
            // RevisionRef.
            if (!selection.isEmpty()) {
                SwtDisplay.copyToClipboard(value.getText(selection));
            }
        });
    }

    private static ToolItem addItem(ToolBar toolBar, String text, Runnable action) {
        final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
        return item;
    }

    /** The selected row when it is a commit or a changed path; no working-copy paths. */
    private final class TreeSelection implements FileSelection {
        @Override
        public boolean isEmpty() {
            return getItems(true).isEmpty();
        }

        @Override
        public @NotNull List getItems(boolean deleted) {
            // The three-argument form ignores its filters, and its result holds at most one item.
            return getItems(true, true, deleted);
        }

        @Override
        public @NotNull List getItems(boolean files, boolean directories, boolean deleted) {
            final TreeModel.TreeNode node = tree.getSelected();
            return node != null && node.getItem() instanceof RevisionRef ref ? List.of(ref) : List.of();
        }

        @Override
        public @NotNull List getRevisions(boolean fromNodes) {
            return getItems(true);
        }

        @Override
        public PathRevision getPathRevision(@NotNull RevisionRef item) {
            return null;
        }

        @Override
        public NodeInfo getNodeInfo(@NotNull RevisionRef item) {
            // The row's own NodeInfo is returned; for a TransactionEntry this is the info built
            // when the entry was created.
            return item.getInfo();
        }

        @Override
        public @NotNull ActionContext createSvnEnvironment() {
            // Each call builds a new working-copy environment on the project root, with a
            // shell-bound authentication and callbacks run through asyncExec.
            return new WorkingCopy(project.getRoot(), new Authentication(shell), SwtDisplay::asyncExec, project.getClientFactory()).createSvnEnvironment();
        }
    }
}

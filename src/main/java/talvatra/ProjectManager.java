/*
 * Opens working copies as project windows and keeps the lists of open frames and projects. open
 * builds each window: toolbar, view panel and status line, the window's action handlers laid over
 * the given config, menus and toolbar items from an action registry, and a watcher that refreshes
 * the current view. When a window is disposed it is removed from both lists, its project is
 * disposed and the frame listeners are told. After the window opens, the listeners are told it is
 * attached. The last config passed to open also serves to open imported projects, and the tray
 * icon's menu can bring every window to the front.
 */
package talvatra;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tray;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.talvatra.ActionCatalogs;
import com.miratra.talvatra.ResourceIcons;

/**
 * Opens working copies as projects, each in a project window (a {@link Frame} of kind "project"
 * with the menus of the {@link ActionRegistry} and a {@link ProjectViewPanel}), and tells the
 * frame listeners when a window is shown and when it is gone.
 */
public final class ProjectManager {
    /**
     * The kind name given to every project window's Frame.
     */
    public static final String PROJECT_FRAME = "project";

    private final Display display;
    private final ViewStateStore viewStates;
    private final List<FrameListener> listeners = new ArrayList<>();
    private final List<Frame> frames = new ArrayList<>();
    private final List<Project> projects = new ArrayList<>();
    /** The handlers of the last opened window, for the windows of imported projects. */
    private Config baseConfig = new Config();

    public ProjectManager(@NotNull Display display, @NotNull ViewStateStore viewStates) {
        this.display = display;
        this.viewStates = viewStates;
    }

    public void addFrameListener(@NotNull FrameListener listener) {
        listeners.add(listener);
    }

    @NotNull
    public List<Frame> getFrames() {
        // Returns a copy, so callers cannot change the list, and a loop over it is not upset when
        // a window's dispose removes its frame.
        return List.copyOf(frames);
    }

    /**
     * Opens the working copy in a new project window. The config's handlers (e.g. exit) are joined
     * by the window's own: refresh and the two views.
     */
    @NotNull
    public Frame open(@NotNull Path root, @NotNull Config config) {
        final Project project = new Project(root);
        projects.add(project);
        // Projects opened through getImportContext reuse the config given to the latest call.
        baseConfig = config;
        final Frame frame = new Frame(display, PROJECT_FRAME, project.getName() + " - " + AppInfo.getName());
        final Shell shell = frame.getShell();
        final GridLayout layout = new GridLayout(1, false);
        // Zero margins let the toolbar, panel and status line reach the window's edges.
        layout.marginWidth = layout.marginHeight = 0;
        shell.setLayout(layout);

        final ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        final ProjectViewPanel panel = new ProjectViewPanel(shell, viewStates, project);
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final Label statusLine = new Label(shell, SWT.NONE);
        statusLine.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

        // Refreshes only the view now shown, and does nothing when none is.
        final Runnable refresh = () -> {
            final View view = panel.getCurrentView();
            if (view != null) view.refresh();
        };
        // The project's client factory reads the watcher each time it makes a client. Clients made
        // after watch is called below therefore send their notifications to the watcher.
        final WorkingCopy workingCopy = new WorkingCopy(project.getRoot(), new Authentication(shell), display::asyncExec, project.getClientFactory());
        // Built once and returned by every SET_PROPERTY lookup, whereas most other handlers build
        // a new action on each call.
        final SetPropertyAction setProperty = new SetPropertyAction(panel.getMainView(), workingCopy, new Options());
        // Each call builds a new operation with fresh options, taken from the main view's state at
        // that moment.
        final Supplier<CopyMoveOperation> copy = () -> CopyMoveOperation.create(false, panel.getMainView(), workingCopy, new Options());
        final Supplier<CopyMoveOperation> move = () -> CopyMoveOperation.create(true, panel.getMainView(), workingCopy, new Options());
        final Config windowConfig = new Config(config)
            .put(ActionCatalogs.REFRESH, refresh)
            .put(ActionCatalogs.COMMIT, () -> CommitStarter.open(shell, workingCopy, panel.getMainView().getSelection(), null, () -> {
                // After a commit the current view is refreshed and the transactions view is told
                // that the repository changed.
                refresh.run();
                TransactionsView.repositoryChanged(project);
            }))
            .put(ActionCatalogs.COMPARE_WITH_BASE, () -> new SvnNodeFilterAction(panel.getMainView(), Filter.BASE, workingCopy))
            .put(ActionCatalogs.COMPARE_WITH_HEAD, () -> new SvnNodeFilterAction(panel.getMainView(), Filter.HEAD, workingCopy))
            .put(ActionCatalogs.SET_PROPERTY, () -> setProperty)
            .put(ActionCatalogs.IGNORE, () -> new IgnorePatternAction(panel.getMainView(), new GlobalSettings(), workingCopy))
            .put(ActionCatalogs.COPY, () -> {
                copy.get().perform();
                refresh.run();
            }, copy)
            .put(ActionCatalogs.MOVE, () -> {
                move.get().perform();
                refresh.run();
            }, move)
            .put(ActionCatalogs.SMART_MOVE, () -> {
                new SmartMoveAction(panel.getMainView(), workingCopy).perform();
                refresh.run();
            })
            .put(ActionCatalogs.EDIT_MERGEINFO, () -> new EditPropertyAction(panel.getMainView(), workingCopy, "svn:mergeinfo"))
            .put(ActionCatalogs.EDIT_EXTERNALS, () -> new EditPropertyAction(panel.getMainView(), workingCopy, "svn:externals"))
            .put(ActionCatalogs.REMOTE_STATE, () -> RemoteStateDialog.open(shell, project, panel.getMainView().getSelection()))
            .put(ActionCatalogs.IMPORT, () -> ImportAction.create(panel.getMainView(), new ApplicationContext(SvnClientFactory.DEFAULT),
                new WorkingCopy(project.getRoot(), new Authentication(shell), display::asyncExec, SvnClientFactory.DEFAULT), this).perform())
            .put(ActionCatalogs.PREFERENCES, () -> new PreferencesDialog(new com.miratra.sc.application.AppPaths().getSettingsRoot().resolve("talvatra.properties"),
                new CredentialsProviderAdapter(new ApplicationContext(SvnClientFactory.DEFAULT)), new Authentication(shell)).open())
            .put(ActionCatalogs.MAIN_VIEW, () -> panel.showView("main").refresh())
            .put(ActionCatalogs.LOG, () -> {
                final NodeSelection selected = panel.getMainView().getSelection();
                // Shows the log of the first selected path, or of the selection's directory when
                // no path is selected.
                LogWindow.open(project.getRoot(), selected.getPaths().isEmpty() ? selected.getDirectory() : selected.getPaths().get(0), project.getClientFactory());
            })
            .put(ActionCatalogs.REVIEW_VIEW, () -> panel.showView("review").refresh())
            .put(ActionCatalogs.TRANSACTIONS, () -> TransactionsView.open(shell, project));
        // Every action the registry makes is registered with this frame, after the menu bar has
        // been built from the registry.
        final ActionRegistry registry = new ActionRegistry(windowConfig);
        Menus.createMenuBar(shell, registry.getRegistry());
        for (Action action : registry.getRegistry().getActions()) {
            registry.register(action, frame);
        }
        // addToolItem skips any action the registry lacks, so a missing catalog entry leaves no
        // button.
        addToolItem(toolBar, registry.getRegistry().get(ActionCatalogs.MAIN_VIEW), ResourceIcons.getPerspectiveMainButton());
        addToolItem(toolBar, registry.getRegistry().get(ActionCatalogs.REVIEW_VIEW), ResourceIcons.getPerspectiveReviewButton());
        addToolItem(toolBar, registry.getRegistry().get(ActionCatalogs.REFRESH), ResourceIcons.getRefreshButton());
        addToolItem(toolBar, registry.getRegistry().get(ActionCatalogs.COMMIT), ResourceIcons.getCommitButton());

        final MainView main = panel.getMainView();
        final Runnable showSelection = () -> {
            final NodeSelection selection = main.getSelection();
            // With root /wc and directory /wc/src, the line reads "src:  3 selected". The root
            // itself relativizes to an empty string, which is shown as ".".
            final String dir = project.getRoot().relativize(selection.getDirectory()).toString();
            statusLine.setText((dir.isEmpty() ? "." : dir) + ":  " + selection.getStatuses().size() + " selected");
        };
        // The callback runs on the UI thread through asyncExec. The disposed check covers a change
        // that arrives after the window has closed.
        project.watch(display::asyncExec, changes -> {
            if (!panel.isDisposed()) refresh.run();
        });
        main.addSelectionListener(showSelection);
        // Run once so the status line is filled before the first change of selection.
        showSelection.run();
        panel.showView("main");

        frames.add(frame);
        // The lists are updated first. Disposing the project then stops its watcher and client,
        // and only after that are the listeners told. Iterating over a copy lets a listener add or
        // remove listeners while it is being called.
        shell.addListener(SWT.Dispose, e -> {
            frames.remove(frame);
            projects.remove(project);
            project.dispose();
            for (FrameListener listener : List.copyOf(listeners)) {
                listener.onFrameRemoved(frame);
            }
        });
        // A default size of 1000 by 700 goes to computeBounds for the window's opening bounds.
        frame.open(FramePlacementManager.computeBounds(new Point(1000, 700), frame));
        // Listeners hear about the window only after it has opened.
        for (FrameListener listener : List.copyOf(listeners)) {
            listener.onFrameAttached(frame);
        }
        return frame;
    }

    /**
     * The program's tray icon with a menu that shows the windows or runs exit; null where the
     * system has no tray. The alert icons make it blink while alerting.
     */
    @Nullable
    public TrayIconHandle createTrayIcon(@NotNull Set<Image> icons, @Nullable Set<Image> alertIcons, @NotNull Runnable exit) {
        final Tray tray = display.getSystemTray();
        // There is no tray icon without a system tray or without any icon.
        if (tray == null || icons.isEmpty()) {
            return null;
        }
        // An empty set of alert icons is passed on as null, the same as no alert icons at all.
        final TrayIconHandle handle = SystemTrayIcon.create(icons, alertIcons == null || alertIcons.isEmpty() ? null : alertIcons, parent -> {
            final Menu menu = new Menu((Shell) parent, SWT.POP_UP);
            final MenuItem show = new MenuItem(menu, SWT.PUSH);
            show.setText(Internationalization.translate("Show Window", WidgetType.menuItem, null));
            show.addListener(SWT.Selection, e -> showFrames());
            final MenuItem quit = new MenuItem(menu, SWT.PUSH);
            quit.setText(Internationalization.translate("Exit", WidgetType.menuItem, null));
            quit.addListener(SWT.Selection, e -> exit.run());
            return menu;
        }, tray);
        handle.setToolTip(AppInfo.getName());
        // Activating the icon brings the windows to the front, as "Show Window" in its menu does.
        handle.addActivateListener(this::showFrames);
        return handle;
    }

    /** The open projects and how the import wizard opens an imported directory as a project. */
    @NotNull
    public ImportContext getImportContext() {
        // The lambda reads baseConfig when an import opens a project, not when the context is
        // made.
        return new ImportContext(projects, root -> open(root, baseConfig));
    }

    /** Brings the project windows to the front. */
    public void showFrames() {
        // Each window is restored from minimized, made visible and forced active in turn.
        for (Frame frame : frames) {
            final Shell shell = frame.getShell();
            shell.setMinimized(false);
            shell.setVisible(true);
            shell.forceActive();
        }
    }

    private static void addToolItem(@NotNull ToolBar toolBar, @Nullable Action action, @Nullable ToolbarIcon icon) {
        if (action == null) {
            return;
        }
        final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        // The image is set only when every link of the icon chain is present; otherwise the button
        // shows text only.
        if (icon != null && icon.getImage() != null && icon.getImage().getImage() != null) {
            item.setImage(icon.getImage().getImage());
        }
        item.setText(Internationalization.translate(action.getLabel(), WidgetType.button, null));
        item.addListener(SWT.Selection, e -> {
            // update runs first so that the active state reflects the current selection; a click
            // on an inactive action does nothing.
            action.update();
            if (action.isActive()) action.perform();
        });
    }
}

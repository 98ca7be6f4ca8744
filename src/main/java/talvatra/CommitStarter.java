package talvatra;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.subversion.javahl.ClientException;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project window's Commit: opens the commit dialog on the files selected in the main view,
 * on the window's working-copy model (which keeps its changelists); the program keeps one set of
 * commit preferences.
 */
public final class CommitStarter {
    private static final CommitPreferences preferences = new CommitPreferences();
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "commit");
        thread.setDaemon(true);
        return thread;
    });

    private CommitStarter() {
    }

    @NotNull
    public static CommitPreferences getPreferences() {
        return preferences;
    }

    /**
     * Opens the commit dialog for the selection, with message as its explicit message (null: the
     * default and template apply); refresh runs after the commit. SWT thread.
     */
    @Nullable
    public static DialogHandle open(@NotNull Shell window, @NotNull WorkingCopy workingCopy, @NotNull NodeSelection selection, @Nullable String message,
                                    @NotNull Runnable refresh) {
        try {
            workingCopy.refresh();
            // the changelists the dialog leaves out of recursive commits are read from SVN first (off the SWT thread)
            executor.submit(() -> {
                try (ActionContext environment = workingCopy.createSvnEnvironment()) {
                    new ChangelistSynchronizer(workingCopy, () -> workingCopy.getRoot().getModels()).syncChangelists(
                        workingCopy, workingCopy.getChangelistCache(), Set.of(), EntryFilter.DEFAULT, environment.getOperationContext());
                }
            }).get();
        } catch (ClientException | InterruptedException | java.util.concurrent.ExecutionException e) {
            ConfirmationDialogs.showMessage(null, CommitTexts.getTitle(), "The status of the working copy cannot be read.", e.getMessage(), true, window);
            return null;
        }
        final Set<SvnNode> items = new LinkedHashSet<>();
        for (Path path : selection.getPaths()) {
            final RepoPath relative = workingCopy.getModel().relativize(path);
            final SvnNode node = relative != null ? workingCopy.getModel().getNode(relative) : null;
            if (node != null) {
                items.add(node);
            }
        }
        final AppContext context = new AppContext() {
            @Override
            @NotNull
            public CommitPreferences getCommitPreferences() {
                return preferences;
            }

            @Override
            @NotNull
            public VersionRefresher getVersionRefresher() {
                return paths -> SwtDisplay.asyncExecIfNotDisposed(refresh, window);
            }

            @Override
            @NotNull
            public ViewContext getViewContext() {
                return () -> () -> workingCopy.getRoot().getModels();
            }
        };
        final List<Path> paths = selection.getPaths();
        final DialogHandle dialog = CommitDialog.createForChangeSet(items, true, message, new InitialSelection(paths.isEmpty() ? null : paths.get(0)),
                                                                    CommandRunner.on(executor), context, null, null,
                                                                    new ClientSource(workingCopy, executor), PathComparator.INSTANCE, workingCopy,
                                                                    new Authentication(window));
        dialog.open();
        return dialog;
    }
}

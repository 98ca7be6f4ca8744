package talvatra;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.subversion.javahl.ClientException;
import org.jetbrains.annotations.NotNull;

/**
 * A working copy opened in a project window: its directory, status model, owning window and the
 * executor that runs code on the UI thread.
 */
public class WorkingCopy implements EnvironmentFactory, ChangelistCacheProvider, OperationQueue {
    private final RootNode root;
    private final WorkingCopySelection model;
    private final Authentication parentWindow;
    private final Executor uiExecutor;
    private final SvnClientFactory clients;
    private boolean refreshedInTurn;
    private final ChangelistCache changelistCache = new ChangelistCache();

    public WorkingCopy(@NotNull Path directory, @NotNull Authentication parentWindow, @NotNull Executor uiExecutor, @NotNull SvnClientFactory clients) {
        this.model = new WorkingCopySelection(directory, this);
        this.root = new RootNode(model.getWorkingDirectory(), null, List.of(model));
        this.parentWindow = parentWindow;
        this.uiExecutor = uiExecutor;
        this.clients = clients;
    }

    /** Reads the status of the whole working copy again. */
    public void refresh() throws ClientException {
        model.refresh(clients);
    }

    /**
     * Refreshes the model unless a shared refresh ran in the current UI turn: the rules of one
     * menu read the status once.
     */
    public void refreshShared() throws ClientException {
        if (!refreshedInTurn) {
            refresh();
            refreshedInTurn = true;
            uiExecutor.execute(() -> refreshedInTurn = false);
        }
    }

    public @NotNull RootNode getRoot() {
        return root;
    }

    public @NotNull WorkingCopySelection getModel() {
        return model;
    }

    /** The model's path relative to the root; the model covers the whole working copy. */
    public @NotNull RepoPath getModelPath() {
        return MergeInfoPath.ROOT;
    }

    public @NotNull NodeFactory getNodeFactory() {
        return model;
    }

    public @NotNull UiExecutor getUiExecutor() {
        return uiExecutor::execute;
    }

    public @NotNull Authentication getParentWindow() {
        return parentWindow;
    }

    public @NotNull SvnClientFactory getClientSource() {
        return clients;
    }

    /** What dialogs opened on this working copy need from the UI side (the owning window). */
    public @NotNull ClientContext getRepositoryContext() {
        return new ClientContext(parentWindow);
    }

    /** A new SVN environment for one action on this working copy. */
    @Override
    public @NotNull ActionContext createSvnEnvironment() {
        return new ActionContext(clients);
    }

    /** The settings store in which dialogs opened on this working copy remember their input. */
    public @NotNull ViewStateStore getConfiguration() {
        return new SettingsViewStateStore();
    }

    /** The changelists kept for this working copy (filled by ChangelistSynchronizer). */
    @Override
    public @NotNull ChangelistCache getChangelistCache() {
        return changelistCache;
    }
}

/*
 * Action that opens a comparison for the current row's chosen move, with the removed source file
 * on one side and the added target on the other. It is offered only when the selection has a
 * current row. It builds a NavigationRequest from the two files and the stored session state, then
 * creates a Navigator with a fresh SVN environment. It hands that Navigator to the result sink
 * rather than running it itself.
 */
package talvatra;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

final class PairDiffAction extends SelectionAction<FilePairRow> {
    private final Session session;
    private final ResultSink operationSink;
    private final EnvironmentFactory envFactory;
    private final ClientContext clientContext;
    private final GlobalSettings settings;
    private final FileCache fileCache;
    private final Executor executor;

    public PairDiffAction(@NotNull final RowSelection<FilePairRow> selection, final Session session,
                          final ResultSink operationSink, final EnvironmentFactory envFactory, final ClientContext clientContext,
                          final GlobalSettings settings, final FileCache fileCache, final Executor executor) {
        super(selection);
        this.session = session;
        this.operationSink = operationSink;
        this.envFactory = envFactory;
        this.clientContext = clientContext;
        this.settings = settings;
        this.fileCache = fileCache;
        this.executor = executor;

        // Runs after every field is assigned, so any callback it triggers sees them set. The label
        // is applied afterwards.
        this.initialize();
        setLabel(Messages.actionName());
    }

    @Override
    protected boolean isAvailable(@NotNull final RowSelection<FilePairRow> selection) {
        // The base class's availability rules must pass first.
        if (!super.isAvailable(selection)) {
            return false;
        }
        return selection.getCurrent() != null;
    }

    @Override
    protected void startDiff(@NotNull final RowSelection<FilePairRow> rowSelection) {
        final FilePairRow current = rowSelection.getCurrent();
        // startDiff does not depend on isAvailable having been checked; a missing current row
        // simply makes it a no-op.
        if (current == null) {
            return;
        }

        // The source is the removed file and the target is the added file, matching how
        // MoveMatcher builds each MovePair.
        final SvnTarget oldFile = current.getSelected().getSource();
        final SvnTarget newFile = current.getSelected().getTarget();

        final NavigationRequest navigationInput = new NavigationRequest(oldFile, newFile, session, envFactory,
                clientContext, settings, fileCache);
        final ActionContext environmentService = envFactory.createSvnEnvironment();
        final Navigator operation = Navigator.create(navigationInput, environmentService, clientContext);
        // The operation is passed to the sink, which decides when and how it runs.
        operationSink.accept(operation);
    }
}

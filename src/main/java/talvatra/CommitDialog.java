/*
 * Runs a commit as a wizard whose steps each own a CommitState. The shell-ready hook restores
 * options and, when the selection strategy has no output step, starts a preparation job at once;
 * its result reaches updateSelection off the SWT thread, which fills in commit messages and
 * templates and then seeds the root state. Selecting a step copies the previous step's state into
 * it, lets the step apply its changes, and then propagates the result forward, disabling steps
 * that do not apply. When the wizard ends with FINISH, handleResult builds a CommitCommand from
 * the state of the last selected step and hands it to the command runner.
 */
package talvatra;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import com.miratra.q.io.FileUtil;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.SubversionException;
import org.apache.subversion.javahl.types.Revision;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitDialog extends WizardDialog implements ChangeSetSelectionListener
{
	private static final Logger log = LoggerFactory.getLogger( "talvatra.commit" );
	/**
	 * Read once at class load; names the SVN property whose value serves as a commit message
	 * template.
	 */
	private static final String commitTemplatePropertyName = System.getProperty( "commitTemplate.svnPropertyName", "tsvn:logtemplate" );
	/**
	 * Shared by all dialogs; each CommitHandlerChain copies the factories registered up to the
	 * moment it is built.
	 */
	static final List handlerFactories = new ArrayList();

	/**
	 * Maps each step to its page and back, so page callbacks can find their step through getKey.
	 */
	private final TwoWayMap itemPanels = new TwoWayMap();
	/**
	 * One state per step in items; the output step gets a page but no state here.
	 */
	private final Map itemStates = new HashMap();
	/**
	 * Holds the change sets set by updateSelection and is the state handed to the first step.
	 */
	private final CommitState rootState = new CommitState();

	/**
	 * Holds a page node only while a CommitItemPanel builds its control.
	 */
	private final DisplayHolder currentNodeHolder = new DisplayHolder();
	private final boolean commitEnabled;
	/**
	 * State of the step most recently chosen through selectItem; handleResult commits its change
	 * sets.
	 */
	private CommitState currentState;
	@Nullable
	private final ModelProvider modelProvider;
	private final EnvironmentFactory svnEnvironmentFactory;
	private final ChangelistCacheProvider changelistCacheProvider;
	private final CommandRunner commandRunner;
	private final JobPanel contentPanel;
	private final CommitView commitView;
	private final AppContext context;
	private final List items;
	private final CommitOptions commitOptions;
	private final OperationContext operationContext;
	private final Executor executor;
	private final Collection selectedPaths;
	private final Comparator itemComparator;
	private final InitialSelection initialItem;
	private final String commitMessage;
	private final SelectionStrategy selectionStrategy;
	private final CommitHandler commitHandler;
	private final NodeFactory workingCopy;

	public static void registerHandlerFactory( @NotNull CommitHandlerFactory factory)
	{
		handlerFactories.add( factory );
	}

	/**
	 * Checks the selection for adds and deletes, which only shape the options when commit is
	 * disabled.
	 */
	public static DialogHandle createForChangeSet( Set selection, boolean commitEnabled, String commitMessage, InitialSelection initialItem, CommandRunner commandRunner, AppContext context, ViewSettings viewSettings, ViewHelper viewHelper, ClientSource clientSource, Comparator comparator, WorkingCopy workingCopy, Authentication authentication)
	{
		final boolean containsAddition = containsAddition( selection );
		final boolean containsDeletion = containsDeletion( selection );
		final NodeFactory nodeFactory = workingCopy.getNodeFactory();
		List selectedNodes = NodeUtil.collectPaths( selection, false, true );
		// The working copy doubles as the changelist cache provider; the model provider reads the
		// root at call time and gives an empty list while there is none.
		return new CommitDialog( nodeFactory, selectedNodes, commitMessage, containsAddition, containsDeletion, initialItem, comparator, commitEnabled, workingCopy, () ->
		{
			RootNode root = workingCopy.getRoot();
			return root != null ? root.getModels() : Collections.emptyList();
		}, commandRunner, workingCopy.getUiExecutor(), context, clientSource, authentication, viewHelper, viewSettings );
	}

	/**
	 * Passes no message, no changelist cache and no model provider, so handleResult builds no
	 * changelist synchronizer and startCommit loads no changelist paths; adds and deletes both
	 * count as present.
	 */
	public static DialogHandle createForItems(NodeFactory workingCopy, boolean commitEnabled, List selectedPaths, InitialSelection initialItem, GlobalContext globalContext, CommandRunner commandRunner, UiExecutor panelExecutor, AppContext context, ClientSource clientSource, ViewHelper viewHelper, ViewSettings viewSettings, Authentication authentication)
	{
		return new CommitDialog( workingCopy, selectedPaths, null, true, true, initialItem, PathComparator.INSTANCE, commitEnabled, null, null, commandRunner, panelExecutor, context, clientSource, authentication, viewHelper, viewSettings );
	}

	private CommitDialog( NodeFactory workingCopy, Collection selectedPaths, @Nullable String commitMessage, boolean containsAdds, boolean containsDeletes, InitialSelection initialItem, Comparator comparator, boolean commitEnabled, @Nullable ChangelistCacheProvider changelistCacheProvider, @Nullable ModelProvider modelProvider, CommandRunner commandRunner, UiExecutor panelExecutor, AppContext appContext, ClientSource clientSource, @NotNull Authentication authentication, ViewHelper viewHelper, ViewSettings viewSettings )
	{
		super( "suCommit", com.miratra.talvatra.ResourceIcons.getCommitButton().getImage(), authentication );

		this.workingCopy = workingCopy;
		this.selectedPaths = selectedPaths;
		this.commitMessage = commitMessage;
		this.initialItem = initialItem;
		this.itemComparator = comparator;
		this.commitEnabled = commitEnabled;
		this.changelistCacheProvider = changelistCacheProvider;
		this.modelProvider = modelProvider;
		this.commandRunner = commandRunner;
		this.context = appContext;
		this.svnEnvironmentFactory = clientSource.getSvnEnvironmentFactory();

		contentPanel = new CommitPanel( this, this, true, true, panelExecutor );
		Authentication sessionAuth = getAuthentication();
		this.commitView = new CommitView( this, appContext, svnEnvironmentFactory, panelExecutor, sessionAuth);
		this.operationContext = clientSource.getSvnEnvironmentFactory().createSvnEnvironment().getOperationContext();
		this.executor = clientSource.getExecutor();
		this.commitHandler = new CommitHandlerChain( executor, sessionAuth);
		// createItemPanels reads selectionStrategy and items, and both are assigned before
		// initialize().
		this.selectionStrategy = createSelectionStrategy( commitEnabled, appContext );
		HandlerStep statePanel = new HandlerStep( this, panelExecutor, appContext, appContext, clientSource, viewSettings, commitHandler, viewHelper, sessionAuth);
		FileTreeStep treePanel = new FileTreeStep( this, appContext, panelExecutor, clientSource.getSvnEnvironmentFactory(), viewSettings, viewHelper, executor, sessionAuth);
		// This order is the order in which state flows from step to step.
		this.items = List.of( new SelectionStep( this, appContext, sessionAuth), treePanel, statePanel, new FinalStep( appContext ) );

		initialize();

		setTitle( CommitTexts.getTitle() );
		getHeader().setText( CommitTexts.getHeader() );

		// Assigned last; onShellReady and startCommit read these options.
		commitOptions = createCommitOptions( commitEnabled, containsAdds, containsDeletes, appContext.getCommitPreferences() );
	}

	@Override
	protected void createItemPanels()
	{
		// The output step gets a page but, since it is not in items, no CommitState.
		CommitStep outputPanel = selectionStrategy.getOutputStep();
		if (outputPanel != null)
		{
			CommitItemPanel panel = new CommitItemPanel( outputPanel, this );
			itemPanels.put( outputPanel, panel );
		}

		for (Iterator it = items.iterator(); it.hasNext(); )
		{
			final CommitStateStep item = (CommitStateStep) it.next();
			CommitItemPanel panel = new CommitItemPanel( item, this );
			itemPanels.put( item, panel );
			itemStates.put( item, new CommitState() );
		}
	}

	/**
	 * Handles the prepared selection. A null or empty selection closes the dialog only when there
	 * is no output step. Messages are then filled from the explicit message or the per-URL
	 * default, empty ones from the template property, and for each still empty, needsConfirmation
	 * may cancel.
	 */
	@Override
	public void updateSelection( Set selection, boolean canBeEmpty)
	{
		// Must run off the SWT thread, because it opens blocking dialogs and closes the shell
		// through syncExec.
		SwtDisplay.checkNotSwtThread();

		if (selection == null)
		{
			if ( selectionStrategy.getOutputStep() == null )
			{
				SwtDisplay.syncExecIfNotDisposed( () ->
				{
					close(CANCEL);
				} , getShell() );
			}
			return;
		}

		if (selection.isEmpty())
		{
			ConfirmationDialogs.showMessage( null, CommitTexts.getTitle(), CommitTexts.getNothingToCommitMessage(), CommitTexts.getNothingToCommitDetails(), false, getAuthentication() );
			if ( selectionStrategy.getOutputStep() == null )
			{
				SwtDisplay.syncExecIfNotDisposed( () ->
				{
					close(CANCEL);
				} , getShell() );
			}
			return;
		}

		// Asks the user to confirm; a refusal closes the dialog.
		if (canBeEmpty)
		{
			if (!ConfirmationDialogs.confirm( null, CommitTexts.getTitle(), CommitTexts.getConfirmCommitMessage(), CommitTexts.getConfirmCommitDetails(), CommitTexts.getConfirmCommitOption(), true, getAuthentication() ))
			{
				SwtDisplay.syncExecIfNotDisposed( () ->
				{
					close(CANCEL);
				} , getShell() );
				return;
			}
		}

		for (Iterator it = selection.iterator(); it.hasNext(); )
		{
			CommitChangeSet changeSet = (CommitChangeSet) it.next();
			// An explicit message overrides the preference default for every change set.
			if (commitMessage != null)
			{
				changeSet.setMessage( commitMessage );
			}
			else
			{
				changeSet.setMessage( context.getCommitPreferences().getDefaultMessage( changeSet.getRoot().getUrl() ) );
			}
		}

		final Set resolved = resolveTemplates( selection, operationContext );

		for (Iterator it = selection.iterator(); it.hasNext(); )
		{
			CommitChangeSet changeSet = (CommitChangeSet) it.next();
			// null means no warning is needed, true that the user chose to go on, false that the
			// dialog should close.
			Boolean commitCommentsExpected = Strings.isEmpty( changeSet.getMessage() ) ? needsConfirmation( context, changeSet.getChanges(), getAuthentication() ) : null;
			if (commitCommentsExpected != null)
			{
				if (commitCommentsExpected.booleanValue())
				{
					// Once the user accepts for one change set, the remaining ones are not
					// checked.
					break;
				}

				SwtDisplay.syncExecIfNotDisposed( () ->
				{
					close(CANCEL);
				} , getShell() );
				return;
			}
		}

		// Applied on the SWT thread; a null step makes selectItem propagate the root state from
		// the first step.
		SwtDisplay.asyncExecUnless( () ->
		{
			rootState.setChangeSets( resolved );
			selectItem( (CommitStateStep) null, false );
		} , this );
	}

	@Override
	protected ModelProvider getModelProvider()
	{
		return context.getViewContext().getModelProvider();
	}

	@Override
	protected Control createContentControl( Composite parent)
	{
		return commitView.createControl( parent );
	}

	@Override
	protected void applyVisibility( boolean visible)
	{
		commitView.setVisible( visible );
	}

	/**
	 * Lets the current step leave before the page closes, then re-enables every step if the page
	 * still showing belongs to the output step.
	 */
	@Override
	public void onClose()
	{
		CommitStep currentItem = (CommitStep) itemPanels.getKey( (CommitItemPanel) getCurrentPage() );
		if (currentItem instanceof CommitStateStep)
		{
			CommitStateStep panelItem = (CommitStateStep) currentItem;
			panelItem.onLeave();
		}

		super.onClose();

		if (itemPanels.getKey( (CommitItemPanel) getCurrentPage() ) == selectionStrategy.getOutputStep())
		{
			updateAllStates();
		}
	}

	@Override
	protected void handleResult(int code)
	{
		// Only FINISH counts as not cancelled, and only that code goes on to run the commit command.
		// It also needs a current state that holds change sets.
		boolean cancelled = code != FINISH;
		CommitPreferences commitPreferences = context.getCommitPreferences();

		for (Iterator it = items.iterator(); it.hasNext(); )
		{
			CommitStateStep panelItem = (CommitStateStep) it.next();
			panelItem.onClose( cancelled );
		}

		commitView.close();

		contentPanel.deactivate();

		// A FINISH with no selected step or no change sets ends like a cancel, without a command.
		if (cancelled || currentState == null)
		{
			super.handleResult( code );
			return;
		}

		Set changeSets = currentState.getChangeSets();
		if (changeSets == null)
		{
			super.handleResult( code );
			return;
		}

		boolean recursive = currentState.isRecursive();
		ChangelistSynchronizer changelistSynchronizer;
		// Changelists are synchronized only when both a cache provider and a model provider were
		// given.
		if (changelistCacheProvider != null && modelProvider != null)
		{
			changelistSynchronizer = new ChangelistSynchronizer( changelistCacheProvider, modelProvider );
		}
		else
		{
			changelistSynchronizer = null;
		}

		VersionRefreshingStrategy versionRefreshingStrategy = new VersionRefreshingStrategy( context.getVersionRefresher(), executor );
		// On callback, pending work of the handler that took over is cancelled; the arguments are
		// ignored.
		CommitCallback commitCallback = ( ignoredChangeSets, ignoredPreferences, sink) -> commitHandler.cancelPending();
		CommitCommand commitCommand = new CommitCommand( changeSets, workingCopy, changelistSynchronizer, recursive, commitPreferences, versionRefreshingStrategy, commitCallback );

		// The dialog result is recorded before the commit command starts.
		super.handleResult( code );

		CommitResultHandler resultHandler = new CommitResultHandler();
		commandRunner.runCommand( commitCommand, resultHandler );
	}

	@Override
	protected void onShellReady( @NotNull Shell shell)
	{
		super.onShellReady( shell );
		contentPanel.activate();

		// Options are restored before steps are enabled and given their initial selection.
		selectionStrategy.restoreOptions( commitOptions );
		updateAllStates();

		for (Iterator it = items.iterator(); it.hasNext(); )
		{
			CommitStateStep panelItem = (CommitStateStep) it.next();
			panelItem.setInitialSelection( initialItem );
		}

		// Without an output step there is no page to confirm options on, so preparation starts
		// right away.
		if ( selectionStrategy.getOutputStep() == null )
		{
			startCommit();
		}
	}

	public CommitView getCommitView()
	{
		return commitView;
	}

	public boolean isDeletesIncluded()
	{
		return commitOptions.isDeletesIncluded();
	}

	public boolean isAddsIncluded()
	{
		return commitOptions.isAddsIncluded();
	}

	/**
	 * Fails the assertion outside CommitItemPanel.createControl, the only place the node is set.
	 */
	@NotNull
	public PageNode getCurrentNode()
	{
		return Assertions.notNull( (PageNode) currentNodeHolder.get() );
	}

	void setCurrentNode( PageNode node)
	{
		currentNodeHolder.set( node );
	}

	public boolean hasChangelistCacheProvider()
	{
		return changelistCacheProvider != null;
	}

	/**
	 * Activating the output step starts preparation; any other step is selected without moving on.
	 */
	void onItemActivated( CommitItemPanel panel)
	{
		CommitStep item = Assertions.notNull( (CommitStep) itemPanels.getKey( panel ) );
		if (item == selectionStrategy.getOutputStep())
		{
			startCommit();
		}
		else
		{
			selectItem( (CommitStateStep) item, false );
		}
	}

	/**
	 * Same as activation, except that confirm is true, so a state step moves the wizard to the
	 * next page after propagation.
	 */
	void onItemDeselected( CommitItemPanel panel)
	{
		CommitStep item = Assertions.notNull( (CommitStep) itemPanels.getKey( panel ) );
		if (item == selectionStrategy.getOutputStep())
		{
			startCommit();
		}
		else
		{
			selectItem( (CommitStateStep) item, true );
		}
	}

	/**
	 * Disabled strategy when commit is off, output strategy when the preference asks for an output
	 * step, default otherwise.
	 */
	private SelectionStrategy createSelectionStrategy(boolean commitEnabled, AppContext context)
	{
		if (!commitEnabled)
		{
			return new DisabledSelectionStrategy();
		}

		if (context.getCommitPreferences().isOutputStepEnabled())
		{
			return new OutputSelectionStrategy( context, getAuthentication() );
		}
		return new DefaultSelectionStrategy();
	}

	/**
	 * Enables the page of each step in items; the output step's page is not touched.
	 */
	private void updateAllStates()
	{
		for (Iterator it = items.iterator(); it.hasNext(); )
		{
			CommitStep item = (CommitStep) it.next();
			setStepEnabled( Assertions.notNull( (CommitItemPanel) itemPanels.get( item ) ), true );
		}
	}

	/**
	 * Must run on the SWT thread; the prior state must already hold change sets.
	 */
	private void selectItem( @Nullable CommitStateStep item, boolean confirm)
	{
		SwtDisplay.checkSwtThread();

		if (item != null)
		{
			CommitState state = currentState = (CommitState) itemStates.get( item );
			// The first step takes rootState, any later one the state of the step before it; for
			// the tree step at index 1, that is the selection step's state.
			CommitState prevState = items.indexOf( item ) > 0 ? (CommitState) itemStates.get( items.get( items.indexOf( item ) - 1 ) ) : rootState;
			Assertions.notNull( prevState.getChangeSets() );
			CommitState.copy( prevState, state );
			// The step calls back once applied; propagation then resumes at the next index, for
			// example index 2 after the tree step.
			item.apply( state, () ->
				{
					Assertions.notNull( state.getChangeSets() );
					int index = items.indexOf( item );
					Assertions.check( index >= 0 );
					advanceStates( state, index + 1, confirm );
			} );
		}
		else
		{
			propagateState( rootState, 0 );
		}
	}

	private void advanceStates( CommitState state, int offset, boolean confirm)
	{
		SwtDisplay.checkSwtThread();

		if (!propagateState( state, offset ))
		{
			return;
		}

		// Only a deselection, which passes confirm, moves on with goNext.
		if (confirm)
		{
			goNext();
		}
	}

	// Passes the state on through the following steps and activates the first one that applies
	private boolean propagateState( CommitState state, int offset)
	{
		CommitStateStep nextItem = null;
		Set skipped = new HashSet();
		for (int i = offset; i < items.size(); ++i)
		{
			CommitStateStep item = (CommitStateStep) items.get( i );

			if (!item.isApplicable( state ))
			{
				CommitState.copy( state, (CommitState) itemStates.get( item ) );
				skipped.add( item );
				continue;
			}

			if (nextItem != null)
			{
				continue;
			}

			nextItem = item;
			CommitState itemState = (CommitState) itemStates.get( item );
			CommitState.copy( state, itemState );
			nextItem.load( itemState );
		}

		// When no step from offset on applies, the current page stays as it is.
		if (nextItem == null)
		{
			return true;
		}

		nextItem.activate();
		selectPage( (WizardStep) itemPanels.get( nextItem ) );

		// Reaching the output step re-enables every step instead of disabling skipped ones.
		if (nextItem == selectionStrategy.getOutputStep())
		{
			updateAllStates();
			return true;
		}

		// With offset 1, a non-applicable tree step is disabled while the handler and final steps
		// stay enabled if they apply.
		for (int i = offset; i < items.size(); ++i)
		{
			CommitStateStep item = (CommitStateStep) items.get( i );
			boolean disabled = skipped.contains( item );
			setStepEnabled( (WizardStep) itemPanels.get( item ), !disabled );
		}

		return true;
	}

	private void startCommit()
	{
		// Saves the strategy's current choices first so the job sees them.
		selectionStrategy.saveOptions( commitOptions );

		CommitPreferences preferences = context.getCommitPreferences();
		DepthMode depthMode = commitOptions.getDepth();
		boolean recursive = commitOptions.isRecursive();
		boolean hierarchical = true;
		boolean commitNested = commitOptions.isCommitNested();
		boolean useSelectedTargets = commitOptions.isUseSelectedTargets();
		boolean selectionOperateOnDirs = commitOptions.isOperateOnDirs();
		boolean selectionRecursionAndNested = selectionOperateOnDirs && commitOptions.isRecurseIntoNested();
		boolean forceExecute = true;
		boolean saveAs = true;

		// Depth and recursion are written back to preferences only when commit is enabled.
		if (commitEnabled)
		{
			preferences.setDepth( depthMode );
			preferences.setRecursive( recursive );
		}

		Set loadedPaths;
		if (changelistCacheProvider != null)
		{
			// Changelist files are loaded only when selected targets are used; the job's third
			// argument is true when selected targets are used without a cache provider.
			loadedPaths = commitOptions.isUseSelectedTargets() ? collectChangelistPaths( changelistCacheProvider ) : Collections.emptySet();
		}
		else
		{
			loadedPaths = Collections.emptySet();
		}

		CommitPreparationJob job = new CommitPreparationJob( selectedPaths, loadedPaths, changelistCacheProvider == null && useSelectedTargets, this, depthMode, recursive, saveAs, hierarchical, commitNested, selectionOperateOnDirs, selectionRecursionAndNested, forceExecute, context.getCommitPreferences(), workingCopy, itemComparator, getAuthentication() );

		contentPanel.runJob( CommitTexts.getCommitJobTitle(), null, SvnJobs.wrap( job, svnEnvironmentFactory.createSvnEnvironment(), getAuthentication() ), true );
	}

	/**
	 * For directories the node status must be ADDED; for files the SVN status ADDED or REPLACED
	 * counts. An empty set gives false.
	 */
	private static boolean containsAddition( Set nodes)
	{
		for (Iterator it = nodes.iterator(); it.hasNext(); )
		{
			Item node = (Item) it.next();

			if (!node.isFile())
			{
				if (((SvnNode) node).getStatus() == NodeStatus.ADDED)
				{
					return true;
				}

				continue;
			}

			StatusKind status = StatusKind.of( ((SvnNode) node).getSvnStatus() );
			if (status == StatusKind.ADDED || status == StatusKind.REPLACED)
			{
				return true;
			}
		}

		return false;
	}

	private static boolean containsDeletion( Set nodes)
	{
		for (Iterator it = nodes.iterator(); it.hasNext(); )
		{
			Item node = (Item) it.next();

			if (!node.isFile())
			{
				if (((SvnNode) node).getStatus() == NodeStatus.DELETED)
				{
					return true;
				}

				continue;
			}

			StatusKind status = StatusKind.of( ((SvnNode) node).getSvnStatus() );
			// REPLACED counts as a deletion as well as an addition.
			if (status == StatusKind.REMOVED || status == StatusKind.REPLACED)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Gathers the files of all changelists under the cache's operation lock; a file in several
	 * changelists appears once. A missing cache gives an empty set.
	 */
	private static Set collectChangelistPaths( ChangelistCacheProvider context)
	{
		ChangelistCache changelistManager = context.getChangelistCache();
		if (changelistManager == null)
		{
			return Collections.emptySet();
		}

		Set paths = new HashSet();
		synchronized (changelistManager.getOperationLock())
		{
			for (Iterator changelists = changelistManager.getChangelists().iterator(); changelists.hasNext(); )
			{
				Changelist changelist = (Changelist) changelists.next();
				for (Iterator it = changelist.getFiles().iterator(); it.hasNext(); )
				{
					SvnTarget node = (SvnTarget) it.next();
					paths.add( node );
				}
			}
		}

		return paths;
	}

	/**
	 * Returns null when the empty-message warning is off or no change is a VersionedChange;
	 * otherwise the user's answer.
	 */
	@Nullable
	private static Boolean needsConfirmation( AppContext context, ChangeList changes, Authentication authentication)
	{
		if (!context.getCommitPreferences().isWarnOnEmptyMessage())
		{
			return null;
		}

		boolean containsChanges = false;
		for (Iterator it = changes.iterator(); it.hasNext(); )
		{
			Operation change = (Operation) it.next();

			if (change instanceof VersionedChange)
			{
				containsChanges = true;
				break;
			}
		}

		if (!containsChanges)
		{
			return null;
		}

		return ConfirmationDialogs.confirm( null, CommitTexts.getTitle(), CommitTexts.getEmptyMessageQuestion(), CommitTexts.getEmptyMessageDetails(), CommitTexts.getEmptyMessageOption(), false, authentication );
	}

	/**
	 * With commit enabled, options come from preferences; otherwise fixed defaults apply, with
	 * adds and deletes taken from the selection.
	 */
	private static CommitOptions createCommitOptions( boolean commitEnabled, boolean containsAdds, boolean containsDeletes, @NotNull CommitPreferences preferences)
	{
		CommitOptions result = new CommitOptions();

		if (commitEnabled)
		{
			result.setDepth( preferences.getDepth() );
			result.setUseSelectedTargets( preferences.isUseSelectedTargets() );
			result.setRecursive( preferences.isRecursive() );
			result.setAddsIncluded( preferences.isAddsIncluded() );
			result.setDeletesIncluded( preferences.isDeletesIncluded() );
			result.setCommitNested( preferences.isCommitNested() );
		}
		else
		{
			result.setDepth( DepthMode.DEFAULT );
			result.setUseSelectedTargets( false );
			result.setRecursive( false );
			result.setAddsIncluded( containsAdds );
			result.setDeletesIncluded( containsDeletes );
			// Nested commit is on only when both are present, as with createForItems, which passes
			// true for both.
			if (containsAdds && containsDeletes)
			{
				result.setCommitNested( true );
			}
			else
			{
				result.setCommitNested( false );
			}
		}
		// Directory handling always comes from preferences, whether or not commit is enabled.
		result.setOperateOnDirs( preferences.isOperateOnDirs() );
		result.setRecurseIntoNested( preferences.isRecurseIntoNested() );

		return result;
	}

	/**
	 * Changes the change sets in place and returns the same set; only empty messages are replaced.
	 */
	private static Set resolveTemplates( Set source, OperationContext operationContext)
	{
		for (Iterator it = source.iterator(); it.hasNext(); )
		{
			CommitChangeSet changeSet = (CommitChangeSet) it.next();
			if (Strings.isEmpty( changeSet.getMessage() ))
			{
				changeSet.setMessage( loadCommitTemplate( operationContext, changeSet.getRoot().getWorkingCopyRoot().getPath() ) );
			}
		}

		return source;
	}

	/**
	 * Reads the template property at the WORKING revision of the working copy root; an SVN or
	 * runtime failure is logged and gives null.
	 */
	@Nullable
	private static String loadCommitTemplate( OperationContext operationContext, Path target)
	{
		byte[] commitMessageBytes;
		try
		{
			ISVNClient client = operationContext.getClientManager().createClient();
			try
			{
				commitMessageBytes = client.propertyGet( FileUtil.toPathString( target ), commitTemplatePropertyName, Revision.WORKING, Revision.WORKING );
			}
			catch (SubversionException e)
			{
				log.error( "Failed to load commit message template by reading the property " + commitTemplatePropertyName + " from " + target, e );
				return null;
			}
			finally
			{
				// The client is disposed even when reading the property fails.
				client.dispose();
			}
		}
		catch (RuntimeException e)
		{
			log.error( "Failed to instantiate client connection", e );
			return null;
		}

		// A missing or empty value counts as no template.
		if (commitMessageBytes == null || commitMessageBytes.length == 0)
		{
			return null;
		}
		// SVN property values are UTF-8.
		return new String( commitMessageBytes, StandardCharsets.UTF_8 );
	}
}

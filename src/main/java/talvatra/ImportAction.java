/*
 * Action that opens the import wizard, which may be preset to a repository URL, and hands the
 * finished wizard to the project manager. The two factories differ only in the URL, and without
 * one the wizard gets null. performOn reads the repositories and projects from the import context
 * each time it runs. ImportRunnable then calls finish with this action's project once the wizard
 * completes.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImportAction extends TreeAction {
	private final RepositoryUrl url;
	private final ApplicationContext context;
	private final WorkingCopy workingCopy;
	final ProjectManager project;

	public static ImportAction create(@NotNull MainView nodeTable, ApplicationContext resources, WorkingCopy workingCopy, ProjectManager project) {
		return new ImportAction(nodeTable, resources, workingCopy, project);
	}

	public static ImportAction create(@Nullable RepositoryUrl url, @NotNull MainView nodeTable, ApplicationContext resources, WorkingCopy workingCopy, ProjectManager project) {
		return new ImportAction(url, nodeTable, resources, workingCopy, project);
	}

	private ImportAction(@NotNull MainView nodeTable, ApplicationContext resources, WorkingCopy workingCopy, ProjectManager project) {
		this(null, nodeTable, resources, workingCopy, project);
	}

	private ImportAction(@Nullable RepositoryUrl url, @NotNull MainView nodeTable, ApplicationContext resources, WorkingCopy workingCopy, ProjectManager project) {
		super(nodeTable);
		this.url = url;
		this.context = resources;
		this.workingCopy = workingCopy;
		this.project = project;
		this.updateState();
	}

	@Override
	protected void performOn(@NotNull MainView nodeTable) {
		Authentication parent = this.workingCopy.getParentWindow();
		ImportContext importContext = this.project.getImportContext();
		ImportWizard dialog = new ImportWizard(importContext.getRepositories(), importContext.getProjects(), this.url, this.context, this.workingCopy.getConfiguration(), parent);
		// The wizard's result reaches the project manager only through ImportRunnable's
		// onFinished.
		dialog.show(new ImportRunnable(this, dialog));
	}
}

/*
 * Fixed English texts for the import wizard's title, labels, descriptions and warnings, each
 * returned by a static method. getTitle passes the title key through Labels.toMenuLabel, while
 * every other method returns its literal unchanged. The trunk texts and the non-empty texts each
 * form a set of a title, a question and a hint or warning, so those are changed together.
 */
package talvatra;

public final class ImportTexts {
	public static String getTitle() {
		// The title is derived from getTitleKey, so the raw and menu forms always show the same
		// words.
		return Labels.toMenuLabel(getTitleKey());
	}

	public static String getTitleKey() {
		return "Import Into Repository";
	}

	public static String getImportLabel() {
		return "Import";
	}

	public static String getLocalDirectoryLabel() {
		return "Local Directory";
	}

	public static String getLocalDirectoryDescription() {
		return "Select the unversioned directory which should be imported into the repository.";
	}

	public static String getDirectoryLabel() {
		return "Directory";
	}

	public static String getInvalidDirectoryMessage() {
		return "Please select a valid and existing directory.";
	}

	public static String getRepositoryDescription() {
		return "Choose into what repository the specified directory should be imported.";
	}

	public static String getLocationLabel() {
		return "Location";
	}

	public static String getLocationDescription() {
		return "Choose the import location. Usually this is a directory named 'trunk'. Optionally create new directories within the repository.";
	}

	/**
	 * Title, question and hint for a location whose directory is not named trunk.
	 */
	public static String getNoTrunkTitle() {
		return "No Directory 'trunk' Selected";
	}

	public static String getNoTrunkQuestion() {
		return "Do you want to select a directory not named 'trunk'?";
	}

	public static String getTrunkHint() {
		return "If you want to follow the subversion standard, you should select a directory named 'trunk' to import.";
	}

	public static String getContinueLabel() {
		return "Continue";
	}

	public static String getProjectLabel() {
		return "Project";
	}

	public static String getProjectDescription() {
		return "Decide whether to create a TalvaTra project for later usage.";
	}

	/**
	 * Title, question and warning for importing into a repository directory that already has
	 * content.
	 */
	public static String getNonEmptyTitle() {
		return "Import to non-empty directory";
	}

	public static String getNonEmptyQuestion() {
		return "Do you really want to import into a non-empty repository directory?";
	}

	public static String getNonEmptyWarning() {
		return "The import is designed to create new projects/modules in the repository, so you usually will import into a new, empty directory. Otherwise, you probably want to Check Out an already existing project.";
	}
}

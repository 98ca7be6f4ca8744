/*
 * Fixed English strings for the commit dialog and its confirmation questions, each returned by a
 * static getter. The question getters come in groups of message, details and option label. They
 * are literals, not translated, unlike CommonLabels.
 */
package talvatra;

/**
 * User-visible strings for the commit dialog and its questions.
 */
public final class CommitTexts {
	/**
	 * The private constructor means the class is only used through its static getters.
	 */
	private CommitTexts() {
	}

	public static String getTitle() {
		return "Commit";
	}

	public static String getHeader() {
		return "Select the changes to commit and enter the commit message.";
	}

	public static String getNothingToCommitMessage() {
		return "There is nothing to commit.";
	}

	public static String getNothingToCommitDetails() {
		return "The selected items have no local changes.";
	}

	public static String getConfirmCommitMessage() {
		return "Some selected items have no changes. Do you want to commit the others?";
	}

	public static String getConfirmCommitDetails() {
		// Null means the confirmation has no details text; ConfirmationDialog accepts a null
		// details argument.
		return null;
	}

	public static String getConfirmCommitOption() {
		// The label for the confirm button, so the question is answered with "Commit" instead of
		// OK.
		return "Commit";
	}

	public static String getEmptyMessageQuestion() {
		return "The commit message is empty. Do you want to commit anyway?";
	}

	public static String getEmptyMessageDetails() {
		return "A commit message helps others understand the change.";
	}

	public static String getEmptyMessageOption() {
		// The confirm button label when the message is empty; it is the same word as the other
		// confirmation's button.
		return "Commit";
	}

	public static String getCommitJobTitle() {
		return "Collecting changes...";
	}

	public static String getToggleText() {
		return "Details";
	}

	public static String getToggleToolTip() {
		return "Show or hide the commit details";
	}

	public static String getFilesTitle() {
		return "Files";
	}

	public static String getTreeTitle() {
		return "Tree";
	}

	public static String getHandlerTitle() {
		return "Checks";
	}

	public static String getMessageTitle() {
		return "Message";
	}

	public static String getOptionsTitle() {
		return "Options";
	}
}

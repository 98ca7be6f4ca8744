/*
 * Holds the fixed English strings for the dialog that creates a repository directory; each getter
 * returns a constant, so callers ask for texts here instead of writing them inline.
 */
package talvatra;

/**
 * User-visible strings for the dialog that creates a repository directory.
 */
public final class CreateDirectoryTexts {
    /**
     * Only static getters are used, so no instance is ever made.
     */
    private CreateDirectoryTexts() {
    }

    public static String getTitle() {
        return "Create Directory";
    }

    public static String getHeading() {
        return "Create Repository Directory";
    }

    public static String getMessage() {
        return "Enter the path of the new directory, relative to the selected directory.";
    }

    public static String getOkLabel() {
        return "Create";
    }

    public static String getPathLabel() {
        return "Path";
    }

    /**
     * The unticked case leaves creating the directory to the later import.
     */
    public static String getCheckboxLabel() {
        return "Create now in the repository (otherwise the import creates it)";
    }

    public static String getHint() {
        return "Use '/' to create nested directories.";
    }
}

/*
 * Lists the program's menu actions as rows of four strings: menu name, action id, label and
 * shortcut text, empty when there is none. The rows and the handler setup share the id constants:
 * AppController registers its exit, about and update-check handlers in a Config under these same
 * constants. Each catalog method builds a new array on every call, so a caller may change the rows
 * it gets without touching later results. core and log reuse the F5 and Ctrl+D shortcuts, each
 * within its own catalog.
 */
package com.miratra.talvatra;

/**
 * The definitions of the program's menu actions, one row each: menu, action id, label, shortcut
 * (empty for none); the handlers come from the window's Config.
 */
public final class ActionCatalogs {
    /**
     * The rows carry the string values, not the constant names, and handlers are registered under
     * those values, so a changed value must still match wherever the id is looked up.
     */
    public static final String EXIT = "exit";
    public static final String REFRESH = "refresh";
    public static final String COMPARE_WITH_BASE = "compare-with-base";
    public static final String COMPARE_WITH_HEAD = "compare-with-head";
    public static final String SET_PROPERTY = "set-property";
    public static final String IGNORE = "ignore";
    public static final String COPY = "copy";
    public static final String MOVE = "move";
    public static final String SMART_MOVE = "smart-move";
    public static final String EDIT_MERGEINFO = "edit-mergeinfo";
    public static final String EDIT_EXTERNALS = "edit-externals";
    public static final String COMMIT = "commit";
    public static final String REMOTE_STATE = "refresh-remote-state";
    public static final String IMPORT = "import";
    public static final String ABOUT = "about";
    public static final String PREFERENCES = "preferences";
    public static final String CHECK_FOR_UPDATES = "check-for-updates";
    public static final String CHECK_LATEST_BUILD = "check-latest-build";
    public static final String MAIN_VIEW = "view-main";
    public static final String REVIEW_VIEW = "view-review";
    public static final String TRANSACTIONS = "transactions";
    public static final String LOG = "log";
    public static final String LOG_CLOSE = "log-close";
    public static final String LOG_REFRESH = "log-refresh";
    public static final String LOG_COPY_REVISIONS = "log-copy-revisions";
    public static final String LOG_COPY_PATHS = "log-copy-paths";
    public static final String LOG_COPY_NAMES = "log-copy-names";
    public static final String LOG_COMPARE = "log-compare";
    public static final String LOG_COMPARE_WORKING = "log-compare-working";
    public static final String LOG_MERGE = "log-merge-revision";
    public static final String LOG_ALLOW_LOCAL_CHANGES = "log-allow-local-changes";
    public static final String LOG_UPDATE = "log-update-to-revision";
    public static final String LOG_EDIT_MESSAGE = "log-edit-message";
    public static final String LOG_EXECUTE = "log-execute-command";
    public static final String LOG_REMOTE_INFO = "log-remote-info";
    public static final String LOG_PROPERTY_HISTORY = "log-property-history";
    public static final String LOG_PIN = "log-pin-revision";

    /**
     * No instances; every member is static.
     */
    private ActionCatalogs() {
    }

    /**
     * Sixteen rows over File, View and Modify; the View menu is named again after the Modify rows,
     * and the returned array keeps exactly this row order.
     */
    public static String[][] core() {
        return new String[][] {
            {"File", IMPORT, "Import\u2026", ""},
            {"File", PREFERENCES, "Preferences\u2026", ""},
            {"File", EXIT, "Exit", "Ctrl+Q"},
            {"View", REFRESH, "Refresh", "F5"},
            {"View", COMPARE_WITH_BASE, "Compare with Base", "Ctrl+D"},
            {"View", COMPARE_WITH_HEAD, "Compare with HEAD", ""},
            {"Modify", SET_PROPERTY, "Set or Delete Property\u2026", ""},
            {"Modify", IGNORE, "Ignore\u2026", ""},
            {"Modify", COPY, "Copy\u2026", ""},
            {"Modify", MOVE, "Move\u2026", ""},
            {"Modify", SMART_MOVE, "Smart Move\u2026", ""},
            {"Modify", EDIT_MERGEINFO, "Edit svn:mergeinfo\u2026", ""},
            {"Modify", EDIT_EXTERNALS, "Edit svn:externals\u2026", ""},
            {"Modify", COMMIT, "Commit\u2026", ""},
            {"View", REMOTE_STATE, "Refresh Remote State", ""},
            {"View", LOG, "Log\u2026", "Ctrl+L"},
        };
    }

    /**
     * Help rows; AppController binds CHECK_FOR_UPDATES and CHECK_LATEST_BUILD only when it was
     * given an update checker, and ABOUT always.
     */
    public static String[][] extra() {
        return new String[][] {
            {"Help", CHECK_FOR_UPDATES, "Check for Updates", ""},
            {"Help", CHECK_LATEST_BUILD, "Check for Latest Build", ""},
            {"Help", ABOUT, "About", ""},
        };
    }

    /** The menus of the log window (talvatra.LogWindow); the revision actions add their rows here. */
    public static String[][] log() {
        // Fifteen rows, ten of them in the Revision menu; F5 and Ctrl+D repeat the shortcuts of
        // core's Refresh and Compare with Base.
        return new String[][] {
            {"File", LOG_CLOSE, "Close", "Ctrl+W"},
            {"Edit", LOG_COPY_REVISIONS, "Copy Revisions", "Ctrl+Shift+C"},
            {"Edit", LOG_COPY_PATHS, "Copy Paths", ""},
            {"Edit", LOG_COPY_NAMES, "Copy Names", ""},
            {"View", LOG_REFRESH, "Refresh", "F5"},
            {"Revision", LOG_COMPARE, "Compare", "Ctrl+D"},
            {"Revision", LOG_COMPARE_WORKING, "Compare with Working Copy", ""},
            {"Revision", LOG_MERGE, "Merge Revision", ""},
            {"Revision", LOG_ALLOW_LOCAL_CHANGES, "Allow Merge with Local Changes", ""},
            {"Revision", LOG_UPDATE, "Update to Revision\u2026", ""},
            {"Revision", LOG_EDIT_MESSAGE, "Edit Log Message\u2026", ""},
            {"Revision", LOG_EXECUTE, "Switch to Revision", ""},
            {"Revision", LOG_REMOTE_INFO, "Remote Information", ""},
            {"Revision", LOG_PROPERTY_HISTORY, "Property History", ""},
            {"Revision", LOG_PIN, "Pin to Revision", ""},
        };
    }

    /**
     * Three Window rows whose shortcuts run Ctrl+1 to Ctrl+3 in row order.
     */
    public static String[][] windows() {
        return new String[][] {
            {"Window", MAIN_VIEW, "Main View", "Ctrl+1"},
            {"Window", REVIEW_VIEW, "Review View", "Ctrl+2"},
            {"Window", TRANSACTIONS, "Transactions", "Ctrl+3"},
        };
    }
}

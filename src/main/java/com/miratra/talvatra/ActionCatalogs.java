package com.miratra.talvatra;

/**
 * The definitions of the program's menu actions, one row each: menu, action id, label, shortcut
 * (empty for none). Later jobs add their rows here; the handlers come from the window's Config.
 */
public final class ActionCatalogs {
    public static final String EXIT = "exit";
    public static final String REFRESH = "refresh";
    public static final String COMPARE_WITH_BASE = "compare-with-base";
    public static final String COMPARE_WITH_HEAD = "compare-with-head";
    public static final String SET_PROPERTY = "set-property";
    public static final String IGNORE = "ignore";
    public static final String EDIT_MERGEINFO = "edit-mergeinfo";
    public static final String COMMIT = "commit";
    public static final String REMOTE_STATE = "refresh-remote-state";
    public static final String IMPORT = "import";
    public static final String ABOUT = "about";
    public static final String PREFERENCES = "preferences";
    public static final String CHECK_FOR_UPDATES = "check-for-updates";
    public static final String CHECK_LATEST_BUILD = "check-latest-build";
    public static final String MAIN_VIEW = "view-main";
    public static final String REVIEW_VIEW = "view-review";

    private ActionCatalogs() {
    }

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
            {"Modify", EDIT_MERGEINFO, "Edit svn:mergeinfo\u2026", ""},
            {"Modify", COMMIT, "Commit\u2026", ""},
            {"View", REMOTE_STATE, "Refresh Remote State", ""},
        };
    }

    public static String[][] extra() {
        return new String[][] {
            {"Help", CHECK_FOR_UPDATES, "Check for Updates", ""},
            {"Help", CHECK_LATEST_BUILD, "Check for Latest Build", ""},
            {"Help", ABOUT, "About", ""},
        };
    }

    public static String[][] windows() {
        return new String[][] {
            {"Window", MAIN_VIEW, "Main View", "Ctrl+1"},
            {"Window", REVIEW_VIEW, "Review View", "Ctrl+2"},
        };
    }
}

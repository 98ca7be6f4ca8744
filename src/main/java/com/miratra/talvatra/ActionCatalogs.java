package com.miratra.talvatra;

/**
 * The definitions of the program's menu actions, one row each: menu, action id, label, shortcut
 * (empty for none). Later jobs add their rows here; the handlers come from the window's Config.
 */
public final class ActionCatalogs {
    public static final String EXIT = "exit";
    public static final String REFRESH = "refresh";
    public static final String ABOUT = "about";
    public static final String MAIN_VIEW = "view-main";
    public static final String REVIEW_VIEW = "view-review";

    private ActionCatalogs() {
    }

    public static String[][] core() {
        return new String[][] {
            {"File", EXIT, "Exit", "Ctrl+Q"},
            {"View", REFRESH, "Refresh", "F5"},
        };
    }

    public static String[][] extra() {
        return new String[][] {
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

package talvatra;

/**
 * Name and description of the Transactions "Work Offline" action.
 */
final class ActionTexts {
    private ActionTexts() {
    }

    static String getName() {
        return "Work Offline";
    }

    static String getDescription() {
        return "Stop contacting the repository; refreshes only load the revisions fetched before.";
    }
}

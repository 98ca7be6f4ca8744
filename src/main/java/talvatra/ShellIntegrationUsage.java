/*
 * Each use is recorded as the current time in milliseconds under its own key in the given
 * PreferenceStore. The matching getter reads that value back.
 */
package talvatra;

/**
 * Persists when the shell integration features were last used.
 */
public final class ShellIntegrationUsage {
    private final BooleanPreference macUpdatePluginLink;
    private final LongPreference overlayIconUsage;
    private final LongPreference shellIntegrationQueryUsage;
    private final LongPreference shellIntegrationCommandUsage;

    public ShellIntegrationUsage(PreferenceStore store) {
        macUpdatePluginLink = new BooleanPreference("macUpdatePluginLink", true, store);
        overlayIconUsage = new LongPreference("lastOverlayIconUsage", store);
        shellIntegrationQueryUsage = new LongPreference("lastShellIntegrationQueryUsage", store);
        shellIntegrationCommandUsage = new LongPreference("lastShellIntegrationCommandUsage", store);
    }

    public long getOverlayIconUsage() {
        return overlayIconUsage.get();
    }

    public void markOverlayIconUsed() {
        // Stores System.currentTimeMillis(), so the value is epoch milliseconds and each call
        // overwrites the time recorded by the previous call. The same holds for the other two mark
        // methods.
        overlayIconUsage.set(System.currentTimeMillis());
    }

    public long getShellIntegrationQueryUsage() {
        return shellIntegrationQueryUsage.get();
    }

    public void markShellIntegrationQueryUsed() {
        shellIntegrationQueryUsage.set(System.currentTimeMillis());
    }

    public long getShellIntegrationCommandUsage() {
        return shellIntegrationCommandUsage.get();
    }

    public void markShellIntegrationCommandUsed() {
        shellIntegrationCommandUsage.set(System.currentTimeMillis());
    }

}

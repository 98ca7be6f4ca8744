/*
 * Holds translated labels for buttons that many dialogs share.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Button labels shared by dialogs, translated.
 */
public final class CommonLabels {
    private CommonLabels() {
    }

    @NotNull
    public static String getCancelLabel() {
        // Translates the English key "Cancel" as a button label; no extra context is passed.
        return Internationalization.translate("Cancel", WidgetType.button, null);
    }
}

package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The program's icon in the system tray: activation, tooltip and a blinking alert state.
 */
public interface TrayIconHandle {
    void addActivateListener(@NotNull Runnable listener);

    void setToolTip(String toolTip);

    void setAlerting(boolean alerting);

    void onStart();

    void onStop();
}

package talvatra;

import org.eclipse.swt.widgets.Widget;

/**
 * Blinks the tray icon: flips between the alert and the normal image on every tick, until one of
 * the watched widgets is disposed.
 */
final class TrayBlinkTimer extends BlinkTimer {
    private final SystemTrayIcon owner;
    private final Widget first;
    private final Widget second;

    TrayBlinkTimer(SystemTrayIcon owner, int interval, boolean repeat, Widget first, Widget second) {
        super(interval, repeat);
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    protected boolean tick() {
        if (first.isDisposed() || second.isDisposed()) return false;
        owner.alerting = !owner.alerting;
        owner.updateImage();
        return true;
    }
}

/*
 * Shows an application icon in the SWT system tray and, while alerting, swaps in an alert icon and
 * runs a blink timer. create picks from each icon set the image that best fits a 16-pixel slot
 * scaled for the display, adds the tray item, and builds a context menu on an unopened shell that
 * opens when a menu is requested. The alerting flag decides which image updateImage shows.
 */
package talvatra;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SystemTrayIcon implements TrayIconHandle {

  private static final Logger log
      = LoggerFactory.getLogger("sc.systemtray.impl.swt");

  private final TrayItem trayItem;

  private final Image normalImage;

  private final Image alertImage;

  private final BlinkTimer blinker;

  /**
   * Selects the alert image in updateImage when true.
   */
  boolean alerting;

  @NotNull
  public static TrayIconHandle create(@NotNull Set<Image> icons,
                                      @Nullable Set<Image> alertIcons,
                                      @NotNull ComponentFactory componentFactory,
                                      @NotNull final Tray tray) {

    // Example: at scale factor 2 the slot is 32 pixels wide, so a 32-pixel icon is preferred when
    // one exists.
    final int trayPixels = 16 * SelectionColorKeys.getScaleFactor(tray.getDisplay());
    final Image normalImage = chooseIcon(trayPixels, icons);
    final Image alertImage = alertIcons != null ? chooseIcon(trayPixels, alertIcons) : null;

    final TrayItem trayItem = new TrayItem(tray, SWT.NONE);
    trayItem.setImage(normalImage);

    Shell menuParent = new Shell(tray.getDisplay(), SWT.NONE);
    final Menu menu = (Menu) componentFactory.createComponent(menuParent);
    trayItem.addListener(SWT.MenuDetect, event -> {
      // The menu can be disposed while the tray item lives on; a menu request then does nothing.
      if (menu.isDisposed()) return;
      menu.setVisible(true);
    });

    return new SystemTrayIcon(trayItem, normalImage, alertImage);
  }

  private SystemTrayIcon(@NotNull TrayItem trayItem,
                         @NotNull Image normalImage,
                         @Nullable Image alertImage) {
    this.trayItem = trayItem;
    this.normalImage = normalImage;
    this.alertImage = alertImage;

    this.blinker = new TrayBlinkTimer(this, 500, true, trayItem, trayItem);
  }

  @Override
  public void addActivateListener(@NotNull Runnable listener) {
    // Fires on the tray item's default selection; each call adds a further listener.
    trayItem.addListener(SWT.DefaultSelection, event -> listener.run());
  }

  @Override
  public void setToolTip(String toolTip) {
    trayItem.setToolTipText(toolTip);
  }

  @Override
  public void setAlerting(boolean alerting) {
    // Requires an alert image, so this works only when alert icons were passed to create.
    Assertions.check(alertImage != null);
    if (alerting) {
      // On start, the alert image shows at once before blinking begins; on stop, the blinker halts
      // before the flag is cleared and the normal image is restored.
      this.alerting = true;
      updateImage();
      blinker.start();
    } else {
      blinker.stop();
      this.alerting = false;
      updateImage();
    }
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onStop() {
  }

  final void updateImage() {
    trayItem.setImage(alerting ? alertImage : normalImage);
  }

  // exact size match if available, otherwise the largest icon
  private static Image chooseIcon(int trayPixels, @NotNull Set<Image> icons) {
    Image image = null;
    int imageSize = 0;

    // Example with widths 48, 16 and 32 for a 32 slot: 48 is taken, 16 is skipped as not wider,
    // and 32 matches and ends the loop. Without a match, the widest icon stays, and of equal
    // widths the first in iteration order wins.
    for (Image candidate : icons) {
      int candidateSize = candidate.getBounds().width;
      if (candidateSize == trayPixels) {
        image = candidate;
        imageSize = candidateSize;
        break;
      }

      if (image != null && candidateSize <= imageSize) {
        continue;
      }
      image = candidate;
      imageSize = candidateSize;
    }

    // An empty set leaves no image to choose.
    assert image != null;

    log.info("using tray icon " + imageSize);
    return image;
  }
}

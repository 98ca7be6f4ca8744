package talvatra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modal message and confirmation boxes on the SWT thread. The last argument is the owner: a Shell
 * is used as the parent, anything else (or null) falls back to the active or the hidden shared
 * window. The boolean marks a warning rather than an information.
 */
public final class ConfirmationDialogs {
    private static final Logger log = LoggerFactory.getLogger("dialogs");

    private static List<Image> defaultImages = List.of();

    private ConfirmationDialogs() {
    }

    /**
     * The application icons given to windows opened without a parent.
     */
    public static void setDefaultImages(@NotNull List<Image> images) {
        final List<Image> list = new ArrayList<>(images);
        list.removeIf(Objects::isNull);
        defaultImages = List.copyOf(list);
    }

    @NotNull
    public static List<Image> getDefaultImages() {
        return defaultImages;
    }

    public static void showMessage(@Nullable String id, @NotNull String title, @NotNull String message, @Nullable String details,
                                   boolean warning, @Nullable Object owner) {
        open(id, title, message, details, null, warning, owner);
    }

    /**
     * Returns true when the user presses the button labelled option, false on Cancel.
     */
    public static boolean confirm(@Nullable String id, @NotNull String title, @NotNull String message, @Nullable String details,
                                  @NotNull String option, boolean warning, @Nullable Object owner) {
        return open(id, title, message, details, option, warning, owner);
    }

    private static boolean open(@Nullable String id, @NotNull String title, @NotNull String message, @Nullable String details,
                                @Nullable String option, boolean warning, @Nullable Object owner) {
        final String text = details != null ? message + "\n\n" + details : message;
        log.info((id != null ? id + ": " : "") + title + ": " + message.replace('\n', ' '));
        final Boolean result = (Boolean) SwtDisplay.callSync(() -> {
            final Shell parent = owner instanceof Shell shell && !shell.isDisposed() ? shell
                : owner instanceof Authentication window && !window.isDisposed() ? window.getShell() : SwtDisplay.getSharedMenus().getParentWindow();
            if (parent.getImages().length == 0) {
                parent.setImages(defaultImages.toArray(new Image[0]));
            }
            int style = option != null ? SWT.OK | SWT.CANCEL : SWT.OK;
            style |= warning ? SWT.ICON_WARNING : option != null ? SWT.ICON_QUESTION : SWT.ICON_INFORMATION;
            final MessageBox box = new MessageBox(parent, style | SWT.APPLICATION_MODAL);
            box.setText(title);
            box.setMessage(text);
            if (option != null) {
                box.setButtonLabels(Map.of(SWT.OK, option));
            }
            return box.open() == SWT.OK;
        });
        return result != null && result;
    }
}

/*
 * Shows notifications as small always-on-top windows. post logs each notification, skips a
 * singular one whose id was already posted, and, once shared menus exist, schedules open on the UI
 * thread. open builds the window with the message, one button per action and a Close button,
 * stacks it above the windows still open in the bottom-right corner of the primary monitor, and
 * tracks it in openShells until it is disposed. Each window calls closed once: with the chosen
 * action's second element, or with null when closed any other way.
 */
package talvatra;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Shows notifications: each is logged, then opened as a small window in the bottom right corner of
 * the screen (stacked above those still open) once a display exists.
 */
public class NotificationManager implements DialogContext {
    private static final Logger log = LoggerFactory.getLogger("notification");

    /**
     * Every id posted, kept for the manager's lifetime; post can run on any thread, so it has its
     * own lock.
     */
    private final Set<String> postedIds = new HashSet<>();
    /**
     * Only touched on the UI thread (in open and the dispose listener), so it needs no lock.
     */
    private final List<Shell> openShells = new ArrayList<>();

    @Override
    public void post(@NotNull ActionNotification notification) {
        synchronized (postedIds) {
            // The id is recorded either way; a non-singular notification is shown again even when
            // its id was seen.
            if (!postedIds.add(notification.getId()) && notification.isSingular()) {
                log.info("notification " + notification.getId() + " already shown");
                return;
            }
        }
        final MessageContent content = new MessageContent();
        final ActionBuilder actions = new ActionBuilder();
        notification.populateMessage(content, actions);
        log.info("notification " + notification.getId() + " (" + notification.getModel() + "): " + notification.getMessage()
                 + (content.getText().isEmpty() ? "" : " - " + content.getText().replace('\n', ' ')));

        // Without a display the notification is only logged.
        if (SwtDisplay.getSharedMenus() == null) {
            return;
        }
        SwtDisplay.asyncExec(() -> open(notification, content.getText(), actions.actions));
    }

    private void open(@NotNull ActionNotification notification, @NotNull String body, @NotNull List<String[]> actions) {
        final Display display = Display.getCurrent();
        final Shell shell = new Shell(display, SWT.ON_TOP | SWT.TOOL | SWT.TITLE | SWT.CLOSE);
        shell.setText(notification.getTitle());
        shell.setImages(ConfirmationDialogs.getDefaultImages().toArray(new Image[0]));
        shell.setLayout(new GridLayout(2, false));

        final Label icon = new Label(shell, SWT.NONE);
        icon.setImage(display.getSystemImage(notification.getModel().swtIcon));
        icon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        final Label text = new Label(shell, SWT.WRAP);
        // a label takes '&' for a mnemonic: doubled, it shows as written (e.g. in a URL)
        text.setText((body.isEmpty() ? notification.getMessage() : notification.getMessage() + "\n\n" + body).replace("&", "&&"));
        final GridData textData = new GridData(SWT.FILL, SWT.TOP, true, false);
        textData.widthHint = 360;
        text.setLayoutData(textData);

        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
        buttons.setLayout(new RowLayout());
        // A one-element array so the button lambdas can set the flag the dispose listener reads.
        final boolean[] handled = new boolean[1];
        for (String[] action : actions) {
            final Button button = new Button(buttons, SWT.PUSH);
            button.setText(action[0]);
            button.addListener(SWT.Selection, e -> {
                handled[0] = true;
                // Disposing first lets the dispose listener see handled set, so closed is not also
                // called with null.
                shell.dispose();
                notification.closed(action[1]);
            });
        }
        final Button close = new Button(buttons, SWT.PUSH);
        close.setText("Close");
        close.addListener(SWT.Selection, e -> shell.dispose());
        shell.addListener(SWT.Dispose, e -> {
            openShells.remove(shell);
            if (!handled[0]) {
                notification.closed(null);
            }
        });

        shell.pack();
        final Rectangle area = display.getPrimaryMonitor().getClientArea();
        // Starts at the bottom of the client area and moves up to the highest top edge of the open
        // windows. With area y 0 and height 1040 and one open window at y 900, bottom is 900, and
        // a new window 120 high goes at y 772, leaving 8 pixels between them.
        int bottom = area.y + area.height;
        for (Shell other : openShells) {
            bottom = Math.min(bottom, other.getBounds().y);
        }
        final Point size = shell.getSize();
        shell.setLocation(area.x + area.width - size.x - 8, bottom - size.y - 8);
        openShells.add(shell);
        shell.setVisible(true);

        // The delay is in seconds and timerExec takes milliseconds; the isDisposed check covers a
        // window the user closed first.
        if (notification.getDelay() > 0) {
            display.timerExec(notification.getDelay() * 1000, () -> {
                if (!shell.isDisposed()) shell.dispose();
            });
        }
    }
}

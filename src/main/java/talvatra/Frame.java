package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * A top-level window of one kind (its key): a shell whose key strokes go to the bound actions and
 * whose placement is saved and restored through a {@link FramePlacementManager}.
 */
public class Frame {
    public static final Logger log = LoggerFactory.getLogger("frame");
    private static int lastSerial;

    private final String key;
    private final int serial = ++lastSerial;
    private final Shell shell;
    private final List<Bindings> bindings = new ArrayList<>();
    private final FramePlacementManager placement;
    private final WindowState state;
    private final Listener keyFilter = this::onKey;

    public Frame(@NotNull Display display, @NotNull String key, @NotNull String title) {
        this.key = key;
        this.shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setText(title);
        shell.setImages(ConfirmationDialogs.getDefaultImages().toArray(new Image[0]));
        this.state = new WindowState(key);
        this.placement = new FramePlacementManager(this);
        display.addFilter(SWT.KeyDown, keyFilter);
        final Listener save = e -> placement.attach();
        shell.addListener(SWT.Move, save);
        shell.addListener(SWT.Resize, save);
        shell.addListener(SWT.Close, save);
        shell.addListener(SWT.Dispose, e -> {
            display.removeFilter(SWT.KeyDown, keyFilter);
            placement.detach();
        });
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    /** The window kind; frames of one kind share their saved placement. */
    @NotNull
    public String getKey() {
        return key;
    }

    /** Creation order, telling apart frames of one kind. */
    public int getSerial() {
        return serial;
    }

    public void bind(@NotNull Bindings bindings) {
        this.bindings.add(bindings);
    }

    public void setBounds(@NotNull Rectangle bounds, boolean fullscreen, boolean maximized) {
        shell.setBounds(bounds);
        shell.setMaximized(maximized);
        shell.setFullScreen(fullscreen);
    }

    /** Places the shell where the last frame of its kind was (else at the default bounds) and shows it. */
    public void open(@NotNull Rectangle defaultBounds) {
        placement.applyPlacement(state, defaultBounds);
        shell.open();
        placement.attach();
    }

    /** Saves the placement and disposes the window. */
    public void close() {
        if (!shell.isDisposed()) {
            placement.attach();
            shell.dispose();
        }
    }

    private void onKey(Event e) {
        if (!(e.widget instanceof Control control) || control.isDisposed() || control.getShell() != shell) {
            return;
        }
        final int accelerator = (e.stateMask & SWT.MODIFIER_MASK) | (e.keyCode & SWT.KEY_MASK);
        for (Bindings b : bindings) {
            final Action action = b.get(accelerator);
            if (action != null) {
                action.update();
                if (action.isActive()) {
                    e.doit = false;
                    action.perform();
                }
                return;
            }
        }
    }

    @Override
    public String toString() {
        return key + "#" + serial;
    }
}

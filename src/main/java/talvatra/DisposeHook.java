package talvatra;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-display helper: themes new controls, hands out the shared colours and loads class-path
 * images once; its cache is dropped when the display is disposed.
 */
public final class DisposeHook {
    private static final String EXTENSION = ".png";

    private final Display display;
    private final Map<String, Image> images = new HashMap<>();

    public DisposeHook(Display display) {
        this.display = display;
    }

    /** Runs from Display.disposeExec; the images themselves are released by ResourceRegistry. */
    public void runDispose() {
        images.clear();
    }

    /** Lets the installed theme (SWT.Skin listeners) style the new control. */
    public void apply(@NotNull Control control) {
        control.reskin(SWT.NONE);
    }

    /**
     * Loads path + ".png" from the class path. With dpiAdapt, a "@2x" variant is used at 200 %
     * zoom when it exists. Null if the resource is missing.
     */
    @Nullable
    public Image getImage(@NotNull String path, boolean dpiAdapt) {
        final String key = path + (dpiAdapt ? "#dpi" : "");
        Image image = images.get(key);
        if (image == null) {
            final ImageData base = load(path + EXTENSION);
            if (base == null) {
                LoggerFactory.getLogger("swt").warn("Missing image " + path + EXTENSION);
                return null;
            }
            final ImageDataProvider provider = zoom -> {
                if (zoom == 100) return base;
                if (!dpiAdapt || zoom != 200) return null;
                return load(path + "@2x" + EXTENSION);
            };
            image = ResourceRegistry.register(new Image(display, provider));
            images.put(key, image);
        }
        return image;
    }

    /** Colour of emphasised labels. */
    public Color getColor() {
        return display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
    }

    /** Colour of hint texts below input fields. */
    public Color getHintColor() {
        return display.getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND);
    }

    @Nullable
    private static ImageData load(String resource) {
        try (InputStream in = DisposeHook.class.getResourceAsStream(resource)) {
            return in == null ? null : new ImageData(in);
        } catch (IOException e) {
            return null;
        }
    }
}

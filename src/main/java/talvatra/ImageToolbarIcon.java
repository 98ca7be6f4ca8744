package talvatra;

import org.eclipse.swt.graphics.Image;

/**
 * A toolbar icon made from one loaded image.
 */
public final class ImageToolbarIcon implements ToolbarIcon {
    private final Badge badge;

    public ImageToolbarIcon(Image image) {
        badge = new ImageBadge(image);
    }

    @Override
    public Badge getImage() {
        return badge;
    }
}

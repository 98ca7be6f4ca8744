package talvatra;

import org.eclipse.swt.graphics.Image;

/**
 * A Badge showing one loaded image.
 */
public final class ImageBadge implements Badge {
    private final Image image;

    public ImageBadge(Image image) {
        this.image = image;
    }

    @Override
    public Image getImage() {
        return image;
    }
}

package talvatra;

import org.eclipse.swt.graphics.Image;

/**
 * An icon as handed around the UI (tree cells, labels, dialog headers); it gives the image to draw.
 */
public interface Badge {
    Image getImage();
}

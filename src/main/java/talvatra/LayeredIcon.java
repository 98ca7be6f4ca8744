/*
 * Composites an icon from stacked layers on a canvas the base's size plus the extra width and
 * height. It keeps one image per combination of layer states and paints only combinations not seen
 * before.
 */
package talvatra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * An icon drawn from stacked layers over a base icon, on a canvas the base's size plus an extra
 * width and height. The image of each combination of layers is made once and kept.
 */
public final class LayeredIcon implements Badge {
    private final Badge base;
    private final int extraWidth;
    private final int extraHeight;
    private final List<IconLayer> layers = new ArrayList<>();
    private final Map<List<Object>, Image> images = new HashMap<>();

    private LayeredIcon(Badge base, int extraWidth, int extraHeight) {
        this.base = base;
        this.extraWidth = extraWidth;
        this.extraHeight = extraHeight;
    }

    public static LayeredIcon create(Badge base, int extraWidth, int extraHeight) {
        return new LayeredIcon(base, extraWidth, extraHeight);
    }

    public IconLayer addLayer() {
        final IconLayer layer = new IconLayer();
        layers.add(layer);
        return layer;
    }

    @Override
    public synchronized Image getImage() {
        final List<Object> key = new ArrayList<>();
        for (IconLayer layer : layers) {
            // A hidden or icon-less layer contributes the placeholder "-", so its icon and offset
            // do not change the key. Entries follow layer order, so identical states give equal
            // keys and reuse the cached image.
            key.add(layer.visible && layer.icon != null ? List.of(layer.icon, layer.x, layer.y) : "-");
        }
        return images.computeIfAbsent(key, k -> paint());
    }

    private Image paint() {
        final Image baseImage = base.getImage();
        final ImageData baseData = baseImage.getImageData();
        // The base image supplies only the canvas size and device; its pixels are not drawn. For a
        // 16x16 base with extras 4 and 0, the canvas is 20x16.
        final ImageData canvas = new ImageData(baseData.width + extraWidth, baseData.height + extraHeight, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        // The new alpha array is all zero, so every pixel no layer covers stays fully transparent.
        canvas.alphaData = new byte[canvas.width * canvas.height];
        for (IconLayer layer : layers) {
            if (layer.visible && layer.icon != null) {
                draw(canvas, layer.icon.getImage().getImageData(), layer.x, layer.y);
            }
        }
        return new Image(baseImage.getDevice(), canvas);
    }

    private static void draw(ImageData canvas, ImageData data, int x0, int y0) {
        // The loops stop at the canvas's right and bottom edges, so a 16-wide layer at x=14 on a
        // 20-wide canvas writes only columns 14 to 19.
        for (int y = 0; y < data.height && y + y0 < canvas.height; y++) {
            for (int x = 0; x < data.width && x + x0 < canvas.width; x++) {
                // Per-pixel alpha is used when the layer has it; otherwise a pixel equal to
                // transparentPixel counts as 0 and any other as 255.
                final int alpha = data.alphaData != null ? data.getAlpha(x, y) : data.getPixel(x, y) == data.transparentPixel ? 0 : 255;
                if (alpha > 0) {
                    final RGB rgb = data.palette.getRGB(data.getPixel(x, y));
                    canvas.setPixel(x + x0, y + y0, canvas.palette.getPixel(rgb));
                    // A later layer replaces the colour, but the alpha keeps the higher of the old
                    // and new values.
                    canvas.setAlpha(x + x0, y + y0, Math.max(alpha, canvas.getAlpha(x + x0, y + y0)));
                }
            }
        }
    }
}

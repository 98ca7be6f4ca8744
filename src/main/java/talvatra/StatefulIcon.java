/*
 * Cuts cells out of a strip on demand. getIcon builds each cell once and caches it, and the cell
 * image is backed by a provider that crops the strip's image data at whatever zoom SWT requests.
 * Each DPI variant is therefore cut from the matching strip variant. Access is synchronized so
 * that two threads do not build the same cell.
 */
package talvatra;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;

/**
 * An image strip cut into rows times columns of equal cells; each cell is the icon for one state.
 * Cells are cut on first use and keep the strip's transparency and DPI variants.
 */
public class StatefulIcon {
    private final int rows;
    private final int columns;
    private final Image strip;
    private final Badge[][] cells;

    public StatefulIcon(int rows, int columns, Image strip) {
        this.rows = rows;
        this.columns = columns;
        this.strip = strip;
        cells = new Badge[rows][columns];
    }

    /**
     * Row and column must lie within the grid, or the array access throws.
     */
    public final synchronized Badge getIcon(int row, int column) {
        if (cells[row][column] == null) {
            final ImageDataProvider provider = zoom -> {
                final ImageData data = strip.getImageData(zoom);
                // Cell size follows the strip's size at that zoom. For example, a 64 by 32 strip
                // with 4 columns and 2 rows gives 16 by 16 cells, and cell (1, 2) starts at x 32,
                // y 16. Integer division drops any leftover pixels at the right and bottom.
                final int width = data.width / columns;
                final int height = data.height / rows;
                return crop(data, column * width, row * height, width, height);
            };
            cells[row][column] = new ImageBadge(new Image(strip.getDevice(), provider));
        }
        return cells[row][column];
    }

    private static ImageData crop(ImageData source, int x, int y, int width, int height) {
        // Same depth and palette, so pixel values copy over unchanged.
        final ImageData result = new ImageData(width, height, source.depth, source.palette);
        result.transparentPixel = source.transparentPixel;
        final int[] pixels = new int[width];
        final byte[] alphas = new byte[width];
        for (int line = 0; line < height; line++) {
            // Copies one scanline at a time through buffers one cell wide.
            source.getPixels(x, y + line, width, pixels, 0);
            result.setPixels(0, line, width, pixels, 0);
            // Alpha is copied only when the strip carries per-pixel alpha data.
            if (source.alphaData != null) {
                source.getAlphas(x, y + line, width, alphas, 0);
                result.setAlphas(0, line, width, alphas, 0);
            }
        }
        return result;
    }
}

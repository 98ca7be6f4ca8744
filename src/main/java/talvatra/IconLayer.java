package talvatra;

/**
 * One layer of a {@link LayeredIcon}: its icon, where it is drawn, and whether it is drawn.
 */
public final class IconLayer {
    Badge icon;
    int x;
    int y;
    boolean visible = true;

    public void setIcon(Badge icon) {
        this.icon = icon;
    }

    public void setOffset(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

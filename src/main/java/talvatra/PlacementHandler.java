package talvatra;

/**
 * Keeps a window's placement up to date while the window is shown.
 */
public interface PlacementHandler {
    /** Called when the window is shown (and when it moved or resized): stores its placement. */
    void attach();

    /** Called when the window goes away. */
    void detach();
}

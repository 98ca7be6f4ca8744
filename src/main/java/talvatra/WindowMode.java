package talvatra;

/**
 * How a window was shown when its placement was saved.
 */
public enum WindowMode {
    normal, maximized, fullscreen
}

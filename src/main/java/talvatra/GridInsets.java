package talvatra;

/**
 * Extra space around a control, in pixels: left, top, right, bottom.
 */
public record GridInsets(int left, int top, int right, int bottom) {
}

package talvatra;

/**
 * Changes which lines of a freshly computed layout are shown.
 */
public interface ChangeAdjuster {
    LineVisibility adjust(DiffLayout layout, LineVisibility visibility);
}

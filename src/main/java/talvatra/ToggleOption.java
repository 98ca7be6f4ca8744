package talvatra;

/**
 * An on/off view option (e.g. show unversioned items) that a checkable action flips.
 */
public interface ToggleOption {
    boolean isFlag();

    void setFlag(boolean flag);
}

package talvatra;

/**
 * An on/off option kept while its window is open.
 */
public final class FlagOption implements ToggleOption {
    private boolean flag;

    public FlagOption(boolean flag) {
        this.flag = flag;
    }

    @Override
    public boolean isFlag() {
        return flag;
    }

    @Override
    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}

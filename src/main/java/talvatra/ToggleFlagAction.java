package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * A checkable action that inverts a ToggleOption. Its checked state is read from the flag when the
 * action is created and follows it on each toggle.
 */
public final class ToggleFlagAction extends FileAction {
    private final ToggleOption flag;

    public ToggleFlagAction(ToggleOption flag, FileSelection selection) {
        super(selection);
        this.flag = flag;

        setCheckable(true);
        setChecked(flag.isFlag());

        initialize();
    }


    protected boolean hasSelection(@NotNull FileSelection selection) {
        if (selection == null) {
            throwNullArgumentException(0);
        }
        // The action is enabled only when the selection is non-empty.
        return !selection.isEmpty();
    }

    protected void toggleFlag(@NotNull FileSelection selection) {
        if (selection == null) {
            throwNullArgumentException(1);
        }
        // The flag is inverted regardless of which items are selected.
        flag.setFlag(!flag.isFlag());
        setChecked(flag.isFlag());
    }

    @Override
    protected void execute(@NotNull Object selection) {
        toggleFlag((FileSelection)selection);
    }

    @Override
    protected boolean isEnabled(@NotNull Object selection) {
        return hasSelection((FileSelection)selection);
    }

    // Implicit null checks (@NotNull).
    private static void throwNullArgumentException(int argument) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }
}

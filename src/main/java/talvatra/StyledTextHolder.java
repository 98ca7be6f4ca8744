package talvatra;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Base of helpers that work on one StyledText.
 */
public abstract class StyledTextHolder {
    @NotNull
    protected final StyledText styledText;

    protected StyledTextHolder(@NotNull StyledText styledText) {
        this.styledText = styledText;
    }
}

package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the properties fetched for revisions: begin, the properties set one by one, end.
 */
public interface PropertyEditor {
    void begin();

    void setProperty(@NotNull PropertyMapBuilder properties, @NotNull SvnProperty property);

    void end(@Nullable OperationResult result);
}

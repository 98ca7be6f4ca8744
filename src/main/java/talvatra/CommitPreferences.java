package talvatra;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit settings kept between commit dialogs: the default options, whether the options step
 * is shown, whether an empty message is questioned, and a default message per repository root.
 */
@Data
public final class CommitPreferences {
    private DepthMode depth = DepthMode.DEFAULT;
    private boolean useSelectedTargets = true;
    private boolean recursive = true;
    private boolean addsIncluded = true;
    private boolean deletesIncluded = true;
    private boolean commitNested;
    private boolean operateOnDirs = true;
    private boolean recurseIntoNested;
    private boolean outputStepEnabled;
    private boolean warnOnEmptyMessage = true;
    private final Map<RepositoryUrl, String> defaultMessages = new ConcurrentHashMap<>();

    /** The message a new commit under root starts with (e.g. that of a failed commit), or null. */
    @Nullable
    public String getDefaultMessage(@NotNull RepositoryUrl root) {
        return defaultMessages.get(root);
    }

    public void setDefaultMessage(@NotNull RepositoryUrl root, @Nullable String message) {
        if (message == null || message.isEmpty()) {
            defaultMessages.remove(root);
        } else {
            defaultMessages.put(root, message);
        }
    }
}

package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository events posted while a selection is shown, newest last.
 */
public final class RepoEvents {
    private final List<RepoEvent> events = new ArrayList<>();

    public synchronized void post(@NotNull RepoEvent event) {
        events.add(event);
    }

    /** The newest event at url or, withAncestors, at a URL containing it; null when none. */
    @Nullable
    public synchronized RepoEvent findEvent(@NotNull RepositoryUrl url, boolean withAncestors) {
        for (int i = events.size() - 1; i >= 0; i--) {
            final RepositoryUrl at = events.get(i).getUrl();
            if (at.equals(url) || withAncestors && at.contains(url)) {
                return events.get(i);
            }
        }
        return null;
    }
}

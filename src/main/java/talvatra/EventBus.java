package talvatra;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Hands posted events (e.g. a {@link RepoEvent} after a commit) to every subscriber, and keeps the
 * repository events for lookup, newest last.
 */
public final class EventBus {
    private final List<Consumer<Object>> subscribers = new CopyOnWriteArrayList<>();
    private final List<RepoEvent> events = new CopyOnWriteArrayList<>();

    public void subscribe(Consumer<Object> subscriber) {
        subscribers.add(subscriber);
    }

    public void post(Object event) {
        if (event instanceof RepoEvent repoEvent) {
            events.add(repoEvent);
        }
        for (Consumer<Object> subscriber : subscribers) {
            subscriber.accept(event);
        }
    }

    /** The newest repository event at url or, withAncestors, at a URL containing it; null when none. */
    @org.jetbrains.annotations.Nullable
    public RepoEvent findEvent(RepositoryUrl url, boolean withAncestors) {
        for (int i = events.size() - 1; i >= 0; i--) {
            final RepositoryUrl at = events.get(i).getUrl();
            if (at.equals(url) || withAncestors && at.contains(url)) {
                return events.get(i);
            }
        }
        return null;
    }
}

/*
 * Immutable pair of a repository target and its revision, used as the unit of work by refresh
 * tasks and listeners.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * There is no equals or hashCode override, so sets and maps such as groupOfItem match CacheItems
 * by identity.
 */
final class CacheItem {
    private final RepositoryTarget item;
    private final ItemRevision revision;

    public CacheItem(@NotNull RepositoryTarget item, @NotNull ItemRevision revision) {
        this.item = item;
        this.revision = revision;
    }

    public String toString() {
        return this.item + " " + this.revision;
    }

    @NotNull
    public RepositoryTarget getItem() {
        return this.item;
    }

    @NotNull
    public ItemRevision getRevision() {
        return this.revision;
    }
}

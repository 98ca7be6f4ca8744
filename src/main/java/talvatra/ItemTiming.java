package talvatra;

/**
 * A refreshed item and its time stamp: when the last listed change below it was committed.
 */
final class ItemTiming {
    private final CacheItem item;
    private long timestamp;

    ItemTiming(CacheItem item, long timestamp) {
        this.item = item;
        this.timestamp = timestamp;
    }

    CacheItem getItem() {
        return item;
    }

    long getTimestamp() {
        return timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

package talvatra;

/**
 * Receives fetched text: a message, or a message with a detail.
 */
public interface MessageSink {
    void onMessage(String text);

    void onMessage(String text, String detail);
}

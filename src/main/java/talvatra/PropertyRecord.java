package talvatra;

/**
 * One property as read from Subversion: its name and raw value.
 */
public interface PropertyRecord {
    String getName();

    byte[] getValue();
}

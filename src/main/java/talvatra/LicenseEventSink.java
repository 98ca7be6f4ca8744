package talvatra;

/**
 * Receives the licence manager's events.
 */
public interface LicenseEventSink {
}

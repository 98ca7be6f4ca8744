package talvatra;

/**
 * How a fetch reaches the update server; DEFAULT is the transport handed in by the caller.
 */
public enum TransportKind {
    DEFAULT
}

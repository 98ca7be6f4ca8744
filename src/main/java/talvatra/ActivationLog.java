package talvatra;

/**
 * The record of the licence activations of this installation, handed to the support notices.
 */
public final class ActivationLog {
}

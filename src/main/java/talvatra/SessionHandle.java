package talvatra;

/**
 * The session that an {@link InstanceFactory} creates for a path.
 */
public interface SessionHandle {
}

/*
 * Creates a SessionHandle for a path, given a detached flag and authentication.
 */
package talvatra;

import java.nio.file.Path;

public interface InstanceFactory
{
    SessionHandle createInstance(Path path, boolean detached, Authentication auth);
}

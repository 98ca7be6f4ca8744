package talvatra;

import java.util.concurrent.Executor;

/**
 * Where the answers of the licence server are handled.
 */
public record ServerContext(Executor executor) {
}

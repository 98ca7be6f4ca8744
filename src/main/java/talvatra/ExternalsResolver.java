/*
 * Two string lookups used to turn externals paths into repository URLs.
 */
package talvatra;

import java.util.List;

public interface ExternalsResolver {
	List getExternals(String path);

	String resolvePath(String path);
}

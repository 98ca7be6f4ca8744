/*
 * Holds one scanned directory's node and its children, keyed by target: files in fileOps and
 * directories in dirOps, filled by CommitPlan.registerChild.
 */
package talvatra;

import java.util.HashMap;
import java.util.Map;

class PathEntries
{
    final DirectoryNode node;

    final Map fileOps;
    final Map dirOps;

    PathEntries(DirectoryNode dirNode)
    {
        node = dirNode;
        fileOps = new HashMap();
        dirOps = new HashMap();
    }
}

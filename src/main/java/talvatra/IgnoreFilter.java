/*
 * Decides whether a change to an entry at a path is skipped; NONE skips nothing.
 */
package talvatra;

import java.nio.file.Path;

public interface IgnoreFilter {


  IgnoreFilter NONE = (entry, type, path) -> false;


  boolean shallIgnore(MergeInfoPath entry,
                      Depth type,
                      Path path);
}

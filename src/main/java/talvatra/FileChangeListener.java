/*
 * Receives a changed entry, the depth of the change and a modification time.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public interface FileChangeListener {

  void fileChanged(@NotNull MergeInfoPath entry,
                   @NotNull Depth depth,
                   long mtime);
}

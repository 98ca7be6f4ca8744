/*
 * Contract for a file-watching backend that registers and unregisters watch roots, decides for
 * each event whether it is accepted, and reports its root and a count.
 */
package talvatra;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface WatchBackend {

  boolean register(@NotNull Path watchRoot,
                   @Nullable Path declaredRoot);

  void unregister(Path watchRoot);

  boolean accept(@NotNull FileSystemEvent event)
      throws IOException;

  @Nullable
  DetectionResult getRoot();

  int getCount();
}

/*
 * Turns a path into its real path when it is a symbolic link, or, with forSymlink set, whenever it
 * exists; any other path comes back unchanged.
 */
package talvatra;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.q.io.FileUtil;
import org.jetbrains.annotations.NotNull;

class DefaultPathResolver
    implements PathResolver {

  @NotNull
  @Override
  public Path resolve(@NotNull Path path, boolean forSymlink) {
    return isSymlinkOrExisting(path, forSymlink)
        ? FileUtil.toRealPath(path) : path;
  }

  private boolean isSymlinkOrExisting(@NotNull Path symlinkOrDirectory,
                                      boolean forSymlink) {
    if (Files.isSymbolicLink(symlinkOrDirectory)) {
      return true;
    }
    // Without forSymlink, an existing path that is no link is returned as given, so a caller can
    // compare input and result to tell links apart.
    return forSymlink
        && (Files.exists(symlinkOrDirectory)
        || Files.isDirectory(symlinkOrDirectory));
  }
}

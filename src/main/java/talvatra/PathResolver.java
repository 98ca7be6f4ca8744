package talvatra;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface PathResolver {


  PathResolver DEFAULT = new DefaultPathResolver();


  /**
   * Never returns null; forSymlink selects how far the path is resolved.
   */
  @NotNull
  Path resolve(@NotNull Path path,
               boolean forSymlink);

  /** The local path of a relative path below root. */
  @NotNull
  static Path resolve(@NotNull Path root, @NotNull MergeInfoPath path) {
    return path.isRoot() ? root : root.resolve(path.asString());
  }

  /** The absolute, normalized path as text. */
  @NotNull
  static String toPathString(@NotNull Path path) {
    return path.toAbsolutePath().normalize().toString();
  }
}

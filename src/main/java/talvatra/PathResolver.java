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
}

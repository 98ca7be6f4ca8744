/*
 * Pairs a working copy root directory with the set of paths, relative to it, that status is run
 * on, and gives a readable toString.
 */
package talvatra;

import java.nio.file.Path;

class WorkingCopyPaths {
  final Path workingCopyRoot;
  final PathSet paths;

  WorkingCopyPaths(Path workingCopyRoot, PathSet paths) {
    this.workingCopyRoot = workingCopyRoot;
    this.paths = paths;
  }

  @Override
  public String toString() {
    return new DescriptionBuilder().add("workingCopyRoot", workingCopyRoot).add("paths", paths).toString();
  }
}

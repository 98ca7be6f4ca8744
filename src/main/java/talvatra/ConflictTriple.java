/*
 * Describes a conflicted file together with three sibling files whose paths extend the file's path
 * with ".base", ".local" or ".repository". create checks the given statuses and builds the triple
 * only when all four are present.
 */
package talvatra;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class ConflictTriple {
  private final SvnTarget target;
  private final SvnTarget base;
  private final SvnTarget local;
  private final SvnTarget repository;

  /**
   * Returns null if passed paths do not actually define a valid conflict triple.
   */
  @Nullable
  public static ConflictTriple create(SvnTarget targetPath, Map<SvnTarget, FileStatus> statuses) {
    final FileStatus targetFileNode = statuses.get(targetPath);
    if (targetFileNode == null) {
      return null;
    }

    // The target itself must be flagged as conflicted; being non-normal is not enough.
    if (!Boolean.TRUE.equals(targetFileNode.getConflicted())) {
      return null;
    }

    SvnTarget base = null;
    SvnTarget local = null;
    SvnTarget repository = null;

    // Each other non-normal entry whose path string starts with the target's is sorted by what
    // follows the target's path. For target "f.txt", the path "f.txt.base.r3" would become the
    // base. When several entries match one suffix, the last one met in the map's order wins.
    for (SvnTarget path : statuses.keySet()) {
      final FileStatus status = statuses.get(path);
      if (path != targetPath && status != null && !status.isNormal()) {
        final String pathString = path.getPathString();
        if (pathString.startsWith(targetPath.getPathString())) {
          final String pathSuffix = pathString.substring(targetPath.getPathString().length());
          if (pathSuffix.startsWith(".base")) {
            base = path;
          } else if (pathSuffix.startsWith(".local")) {
            local = path;
          } else if (pathSuffix.startsWith(".repository")) {
            repository = path;
          }
        }
      }
    }

    if (base == null || local == null || repository == null) {
      // Incomplete triple.
      return null;
    }

    return new ConflictTriple(targetPath, base, local, repository);
  }

  private ConflictTriple(SvnTarget target, SvnTarget base, SvnTarget local, SvnTarget repository) {
    this.target = target;
    this.base = base;
    this.local = local;
    this.repository = repository;
  }

  public SvnTarget getTarget() {
    return target;
  }

  public SvnTarget getBase() {
    return base;
  }

  public SvnTarget getLocal() {
    return local;
  }

  public SvnTarget getRepository() {
    return repository;
  }
}

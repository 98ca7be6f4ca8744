package talvatra;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ConflictGrouper {
  private final Map<SvnTarget, FileStatus> statuses;

  public ConflictGrouper() {
    this.statuses = new HashMap<SvnTarget, FileStatus>();
  }

  /**
   * Only conflicted or non-normal statuses are kept. A normal file can never be part of a triple.
   */
  public void addStatus(SvnTarget path, FileStatus status) {
    if (Boolean.TRUE.equals(status.getConflicted()) || !status.isNormal()) {
      statuses.put(path, status);
    }
  }

  /**
   * In sorted order, a group starts at a path and takes every following path whose string begins
   * with it. Example: f.txt, f.txt.base, f.txt.local and f.txt.repository form one group. Groups
   * of one entry are dropped.
   */
  public Set<ConflictTriple> groupConflicts() {
    final List<SvnTarget> paths = CollectionUtil.sorted(statuses.keySet(), PathComparator.INSTANCE);

    final Set<ConflictTriple> result = new HashSet<ConflictTriple>();

    // This holds files for current 'group', which generally consists of one entry or four entries
    // (target, base, local, repository)
    final Map<SvnTarget, FileStatus> current = new HashMap<SvnTarget, FileStatus>();

    SvnTarget currentGroupRoot = null;

    for (SvnTarget path : paths) {
      // The match is on plain strings, so a sibling like "ab" also joins a group started by "a".
      // A conflicted path starts its own group, so a non-normal prefix (its directory) cannot swallow its triple.
      if (currentGroupRoot == null || !path.getPathString().startsWith(currentGroupRoot.getPathString())
          || Boolean.TRUE.equals(statuses.get(path).getConflicted())) {
        addCurrent(currentGroupRoot, current, result);
        currentGroupRoot = path;
        current.clear();
      }

      current.put(path, statuses.get(path));
    }

    // Unfinished group
    addCurrent(currentGroupRoot, current, result);

    return result;
  }

  private static void addCurrent(SvnTarget currentGroupRoot, Map<SvnTarget, FileStatus> current, Set<ConflictTriple> result) {
    if (currentGroupRoot != null) {
      if (current.size() >= 2) {
        final ConflictTriple triple = ConflictTriple.create(currentGroupRoot, current);
        if (triple != null) {
          result.add(triple);
        }
      }
    }
  }
}

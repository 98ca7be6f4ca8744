/*
 * Static helpers for reading the status and info of a target and for working out a lock state.
 * fetchInto scans a target's path set with a tree scanner and sends the results into maps through
 * InfoCollectorCallback. fetchInfo wraps fetchInto and returns the statuses only.
 */
package talvatra;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.subversion.javahl.types.Lock;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StatusHelper {
  @Nullable
  public static NodeStatus getStatusKind(SvnTarget target, OperationContext ctx) {
    final DirectoryNode status = SvnUtil.getInfo(target.getPath(), ctx);
    // Returns null when no info is found for the path.
    return status != null ? NodeStatus.fromInfo(status) : null;
  }

  public static Map<SvnTarget, FileStatus> fetchInfo(SvnTarget target, Depth depth, boolean getAll, OperationContext ctx, ProgressSink sink) {
    final Map<SvnTarget, FileStatus> result = new HashMap<>();
    fetchInto(target, depth, getAll, ctx, sink, result, null);
    return result;
  }

  public static void fetchInto(@NotNull SvnTarget target, @NotNull Depth depth, boolean getAll,
                               @NotNull OperationContext ctx,
                               @NotNull ProgressSink sink,
                               @Nullable Map<SvnTarget, FileStatus> statusMap,
                               @Nullable Map<SvnTarget, DirectoryNode> infoMap) {
    final MergeInfoPath path = target.getRepoPath();
    final SvnTarget copyTarget = SvnTarget.copyOf(target);
    final Path targetPath = copyTarget.getPath();

    VisitSet paths = new VisitSet(RootSet.DEFAULT);

    // Cancellation is checked through the sink while the scan runs.
    VisitOptions walkOptions = () -> sink.isCancelled();

    SvnUtil.createScanner(targetPath, targetPath, paths, ctx).scan(PathSet.of(path, depth),
            getAll, new InfoCollectorCallback(statusMap, copyTarget, infoMap), walkOptions);
  }

  public static LockState getLockState(FileStatus statusInfo, Lock lockInfo) {
    // When a repository lock is given, the comparison is made against it; without one, only the
    // model token counts.
    return computeLockState(statusInfo.getLockToken(), lockInfo, lockInfo != null);
  }

  /**
   * Against the repository, a missing repository token gives BROKEN if the model holds a token,
   * else NOT_LOCKED. A repository lock with no model token counts as locked by its owner. Matching
   * tokens give LOCKED, and differing tokens give STOLEN. Otherwise the model token alone decides
   * between LOCKED and NOT_LOCKED.
   */
  public static LockState computeLockState(String modelToken, Lock repositoryLock, boolean againstRepository) {
    if (againstRepository) {
      if (repositoryLock == null || repositoryLock.getToken() == null) {
        return modelToken != null ? LockState.BROKEN : LockState.NOT_LOCKED;
      } else {
        if (modelToken == null) {
          return LockState.lockedBy(repositoryLock.getOwner());
        }

        return repositoryLock.getToken().equals(modelToken) ? LockState.LOCKED : LockState.STOLEN;
      }
    }

    return modelToken != null ? LockState.LOCKED : LockState.NOT_LOCKED;
  }
}

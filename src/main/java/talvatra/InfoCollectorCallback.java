/*
 * A tree visitor that stores each reported status and info in the given maps. Each key combines
 * the base target with the entry's repository path. Either map may be null to skip that kind, and
 * target and working copy root events are ignored.
 */
package talvatra;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

class InfoCollectorCallback implements TreeVisitor {
  final Map<SvnTarget, FileStatus> statusMap;
  final SvnTarget path;
  final Map<SvnTarget, DirectoryNode> infoMap;

  InfoCollectorCallback(Map<SvnTarget, FileStatus> statusMap, SvnTarget path, Map<SvnTarget, DirectoryNode> infoMap) {
    this.statusMap = statusMap;
    this.path = path;
    this.infoMap = infoMap;
  }

  @Override
  public void onStatus(FileStatus status) {
    if (statusMap == null) {
      return;
    }

    statusMap.put(SvnTarget.of(path, status.getRepoPath()), status);
  }

  @Override
  public void onInfo(DirectoryNode info) {
    if (infoMap == null) {
      return;
    }

    infoMap.put(SvnTarget.of(path, info.getRepoPath()), info);
  }

  @Override
  public void onTarget(MergeInfoPath path) {
  }

  @Override
  public void onWorkingCopyRoot(@NotNull MergeInfoPath path) {
  }
}

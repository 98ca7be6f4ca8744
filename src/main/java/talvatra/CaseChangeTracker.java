/*
 * Detects files whose names changed only in letter case on Windows and macOS, and renames them
 * back to the name Subversion has on record. Status events reach markPath through recordChange or
 * recordStatus. A TreeMap whose comparator ignores name case lets a missing name and an
 * unversioned name in the same directory meet under one key and be paired. Paired names land in
 * missingPaths and unversionedPaths. renameToCanonicalCase finds the on-disk name and the
 * versioned name by two lookups, then moves the file between them.
 */
package talvatra;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.miratra.q.io.FileCopier;
import com.miratra.q.io.FileUtil;
import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CaseChangeTracker {
  /**
   * Evaluated once at class load; on other platforms markPath returns at once, so nothing is ever
   * recorded.
   */
  private static final boolean caseChangeSupported = HostPlatform.isWindows() || HostPlatform.isMac();
  private static final Logger LOG = LoggerFactory.getLogger("talvatra.file.caseChangeChecker");

  public static boolean isCaseChangeSupported() {
    return caseChangeSupported;
  }

  /**
   * Needs exactly one on-disk match and one versioned match; otherwise InvalidPathException is
   * thrown. Returns the versioned name the file ends up with.
   */
  public static Path renameToCanonicalCase(SvnTarget target, OperationContext context) {
    final Path path = target.getPath();
    Path workingCopyFile = findCanonicalWorkingCopyFile(path);
    Path pristineFile = findPristineCopy(path, context);

    // createTempFile reserves a unique name in the same directory, and deleting it frees that name
    // for the rename. Going through this distinct name avoids a direct rename between two names
    // that differ only in case.
    try {
      Path temp = Files.createTempFile(
          path.getParent(),
          FileUtil.getBaseName(workingCopyFile) + "--",
          ".talvatra"
      );

      if (!FileUtil.delete(temp)) {
        throw new InvalidPathException("Could not delete temporary file " + '\'' + temp + '\'' + '.');
      }

      // If the second rename fails, the file stays under the temporary name.
      if (!FileUtil.renameFile(workingCopyFile, temp)) {
        throw new InvalidPathException("Could not rename " + '\'' + workingCopyFile + "' to '" + temp
            + '\'' + '.');
      }
      if (!FileUtil.renameFile(temp, pristineFile)) {
        throw new InvalidPathException("Could not rename " + '\'' + temp + "' to '" + pristineFile
            + '\'' + '.');
      }
    } catch (IOException e) {
      throw new InvalidPathException(e);
    }
    return pristineFile;
  }

  /**
   * Sorts by parent path, then by lower-cased name. A tie is broken by exact-case name only when
   * isSameFile in EXACT mode reports the paths as different; otherwise Foo.txt and foo.txt compare
   * equal and share one key.
   */
  private final TreeMap entries = new TreeMap(new Comparator<SvnTarget>() {
    @Override
    public int compare(SvnTarget o1, SvnTarget o2) {
      int result = Comparators.compare(o1.getParent().getPath(), o2.getParent().getPath());
      if (result != 0) {
        return result;
      }
      result = Comparators.compare(o1.getName().toLowerCase(), o2.getName().toLowerCase());
      if (result != 0) {
        return result;
      }
      if (!FileCopier.isSameFile(o1.getPath(), o2.getPath(), FileCompareMode.EXACT)) {
        result = Comparators.compare(o1.getName(), o2.getName());
      }
      return result;
    }
  });

  /**
   * Both are created together the first time a pair is found; until then both are null.
   */
  private Set missingPaths;
  private Set unversionedPaths;

  /**
   * Returns a read-only view, or an empty set while no pair has been recorded.
   */
  public Set getMissingPaths() {
    return missingPaths != null ? Collections.unmodifiableSet(missingPaths) : Collections.emptySet();
  }

  public Set getUnversionedPaths() {
    return unversionedPaths != null ? Collections.unmodifiableSet(unversionedPaths) : Collections.emptySet();
  }

  /**
   * The lookup uses the case-ignoring comparator, so any case variant of a recorded name finds its
   * entry.
   */
  @Nullable
  public SvnTarget getFirstPath(SvnTarget target) {
    CaseChangeEntry entry = (CaseChangeEntry) entries.get(target);
    return entry != null ? entry.first : null;
  }

  /**
   * Null until a missing name and an unversioned name have been paired under this key.
   */
  @Nullable
  public SvnTarget getSecondPath(SvnTarget target) {
    CaseChangeEntry entry = (CaseChangeEntry) entries.get(target);
    return entry != null ? entry.second : null;
  }

  /**
   * Only MISSING and UNVERSIONED statuses are recorded; all others are ignored, as in
   * recordStatus.
   */
  public void recordChange(@NotNull SvnTarget target, @NotNull FileStatus node) {
    StatusKind statusKind = StatusKind.of(node);

    if (statusKind == StatusKind.MISSING) {
      markPath(target, true);
    } else if (statusKind == StatusKind.UNVERSIONED) {
      markPath(target, false);
    }
  }

  public void recordStatus(@NotNull SvnTarget target, @NotNull Status status) {
    Status.Kind statusKind = status.getTextStatus();

    if (statusKind == Status.Kind.missing) {
      markPath(target, true);
    } else if (statusKind == Status.Kind.unversioned) {
      markPath(target, false);
    }
  }

  private void markPath(@NotNull SvnTarget eventPath, boolean missing) {
    Assertions.check(!eventPath.isRoot());

    if (!caseChangeSupported) {
      return;
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("Add " + eventPath.getRepoPath() + " (missing=" + missing + ")");
    }

    SvnTarget first = eventPath;
    SvnTarget second;
    // An entry with the opposite flag forms a pair: first becomes the missing target and second
    // the unversioned one, whichever arrived first. Example: missing Foo.txt, then unversioned
    // foo.txt, gives first Foo.txt and second foo.txt, and the reverse order gives the same pair.
    CaseChangeEntry oldEntry = (CaseChangeEntry) entries.get(first);
    if (oldEntry != null && oldEntry.missing != missing) {
      if (oldEntry.missing) {
        first = oldEntry.first;
        second = eventPath;
      } else {
        first = eventPath;
        second = oldEntry.first;
      }

      if (missingPaths == null) {
        missingPaths = new HashSet();
        unversionedPaths = new HashSet();
      }
      // A target already on the unversioned side cannot become the missing side, nor the reverse;
      // either conflict throws InvalidRangeException naming both targets.
      if (unversionedPaths.contains(first)) {
        throw new InvalidRangeException(describePath(first) + "\n" + describePath(second) + "\n");
      }
      missingPaths.add(first);
      if (missingPaths.contains(second)) {
        throw new InvalidRangeException(describePath(first) + "\n" + describePath(second) + "\n");
      }
      unversionedPaths.add(second);
      // TreeMap.put with an equal key keeps the stored key and replaces only the value.
      entries.put(eventPath, new CaseChangeEntry(first, second, true));
      return;
    }

    // A repeat event with the same flag leaves the existing entry untouched.
    if (oldEntry == null) {
      entries.put(first, new CaseChangeEntry(first, null, missing));
    }
  }

  private static String describePath(SvnTarget target) {
    return target.toString() + " (" + PathFormatter.toDebugString(target.toString(), false) + ")";
  }

  /**
   * Returns the child of the parent directory that isSameFile in EXACT mode matches, which is the
   * name as stored on disk. Zero matches or more than one match throw.
   */
  private static Path findCanonicalWorkingCopyFile(Path originalFile) {
    Path parent = originalFile.getParent();
    Assertions.check(LocalPaths.isValidDirectory(parent, true));

    List<Path> list;
    try {
      list = FileCopier.listFiles(parent);
    } catch (IOException e) {
      throw new InvalidPathException(e);
    }

    Path actual = null;
    for (Path currentChild : list) {
      if (!FileCopier.isSameFile(currentChild, originalFile, FileCompareMode.EXACT)) {
        continue;
      }

      if (actual != null) {
        throw new InvalidPathException(
            "There are multiple working copy files with the same canonical name" + " - " +
                "this should not be " +
                "possible and indicates a severe problem!");
      }
      actual = currentChild;
    }

    if (actual == null) {
      throw new InvalidPathException("File '" + originalFile + "' does not physically exist.");
    }
    return actual;
  }

  private static Path findPristineCopy(Path originalFile, final OperationContext context) {
    Path parent = originalFile.getParent();

    // Runs a full-depth status on the parent directory, counted from the working copy root. It
    // keeps the one versioned, non-ignored result that matches the file.
    Path root = SvnUtil.findWorkingCopyRoot(parent, context.getClient());
    SvnTarget target = new WorkingCopyRoot(root, null).getTarget(PathUtil.relativize(root, parent));

    Map resultMap = new HashMap();
    StatusHelper.fetchInto(target, Depth.INFINITY, false, context, CancelCheck.NONE, resultMap, null);

    Path actual = null;
    for (Iterator it = resultMap.keySet().iterator(); it.hasNext(); ) {
      SvnTarget fetchedTarget = (SvnTarget) it.next();
      FileStatus node = (FileStatus) resultMap.get(fetchedTarget);

      if (node.isIgnored() || StatusKind.of(node) == StatusKind.UNVERSIONED) {
        continue;
      }

      Path currentChild = fetchedTarget.getPath();
      if (!FileCopier.isSameFile(currentChild, originalFile, FileCompareMode.EXACT)) {
        continue;
      }

      if (actual != null) {
        throw new InvalidPathException(
            "There are multiple pristine files with the same canonical name" + " -- " +
                "this should not be possible and indicates a severe problem!");
      }
      actual = currentChild;
    }

    if (actual == null) {
      throw new InvalidPathException("Could not determine pristine copy for '" + originalFile + "'");
    }
    return actual;
  }
}

/*
 * Parses and checks svn:mergeinfo text. Each line has the form path:revision-list. The JavaHL
 * Mergeinfo parser supplies the paths and ranges used to build repository URLs, either in property
 * order or sorted by their newest merged revision. A separate line-by-line validator splits each
 * line at its last colon. It checks the revision list with a small state machine and rejects
 * ranges that overlap but differ in inheritability. Null or empty input yields empty lists;
 * processLines does nothing.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.subversion.javahl.types.Mergeinfo;
import org.apache.subversion.javahl.types.Revision;
import org.apache.subversion.javahl.types.RevisionRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeInfoUtil {

  /**
   * Lines are split on newlines and checked one by one, and the first invalid line throws.
   * StringTokenizer skips empty tokens, so blank lines are ignored.
   */
  public static void processLines(final String propertyValueOriginal) {
    if (propertyValueOriginal != null) {
      final StringTokenizer tokenizer = new StringTokenizer(propertyValueOriginal, "\n");
      while (tokenizer.hasMoreTokens()) {
        parseLine(tokenizer.nextToken());
      }
    }
  }

  public static List toTargets(
      final @NotNull RepositoryUrl baseUrl,
      final @Nullable String propertyValueOriginal
  ) {
    // Each path is resolved against the base URL in the order the parser returns it; null or empty
    // text yields an empty immutable list.
    final List<RepoPath> mergeInfoPaths = parsePaths(propertyValueOriginal);
    if (mergeInfoPaths.isEmpty()) {
      return Collections.emptyList();
    }
    else {
      final List<RepositoryUrl> urls = new ArrayList<>();
      for (final RepoPath path : mergeInfoPaths) {
        urls.add(baseUrl.resolve(path));
      }
      return urls;
    }
  }

  public static List sortedTargetsByRevision(
      final @NotNull RepositoryUrl baseUrl,
      final @Nullable String propertyValueOriginal
  ) {
    if (propertyValueOriginal != null && !propertyValueOriginal.isEmpty()) {
      final Mergeinfo mergeInfo = new Mergeinfo();
      mergeInfo.loadFromMergeinfoProperty(propertyValueOriginal);
      final Map<RepositoryUrl, Long> urls2Revisions = new HashMap<>();
      for (final String path : mergeInfo.getPaths()) {
        // For each path, the largest numeric end revision among its ranges is kept, and ends that
        // are not numbers are ignored.
        long maxRevision = 0L;
        for (final RevisionRange revisionRange : mergeInfo.getRevisionRange(path)) {
          if (revisionRange.getToRevision() instanceof Revision.Number) {
            maxRevision = Math.max(
                maxRevision,
                ((Revision.Number) revisionRange.getToRevision()).getNumber()
            );
          }
        }
        // A path with no positive numeric end revision is left out of the result.
        if (maxRevision != 0L) {
          urls2Revisions.put(baseUrl.resolve(RepoPath.parse(path)), maxRevision);
        }
      }
      // The comparison is negated, so URLs come out newest first. For example, a path whose
      // highest end revision is 20 precedes one ending at 10.
      return CollectionUtil.sorted(
          urls2Revisions.keySet(),
          (item1, item2) -> -Comparators.compareLongs(urls2Revisions.get(item1), urls2Revisions.get(item2))
      );
    }
    else {
      return Collections.emptyList();
    }
  }

  public static List parsePaths(final @Nullable String propertyValueOriginal) {
    if (propertyValueOriginal != null && !propertyValueOriginal.isEmpty()) {
      final Mergeinfo mergeInfo = new Mergeinfo();
      mergeInfo.loadFromMergeinfoProperty(propertyValueOriginal);
      final List<RepoPath> paths = new ArrayList<>();
      for (final String path : mergeInfo.getPaths()) {
        paths.add(RepoPath.parse(path));
      }
      return paths;
    }
    else {
      return Collections.emptyList();
    }
  }

  static void parseLine(final String mergeInfoLine) {
    // The last colon is used, so a path containing colons stays whole; for example, "/trunk:3-5"
    // gives path "/trunk" and list "3-5". A line starting with ':' has no path and is rejected.
    final int separator = mergeInfoLine.lastIndexOf(":");
    if (separator < 0) {
      throw new InvalidPathException("Pathname not terminated by ':'", 200020);
    }
    if (separator == 0) {
      throw new InvalidPathException("No pathname preceding ':'", 200020);
    }
    final String revListStr = mergeInfoLine.substring(separator + 1);
    final String pathName = mergeInfoLine.substring(0, separator);
    validateRanges(revListStr, pathName);
  }

  private static void validateRanges(final String revListStr, final String pathName) {
    if (revListStr.isEmpty()) {
      throw new InvalidPathException(String.format("Mergeinfo for '%s' maps to an empty revision range", pathName), 200020);
    }
    if (!isValidRevisionList(revListStr)) {
      throw new InvalidPathException("Invalid character found in revision list", 200020);
    }
    final List<RevisionRange> rangeList = parseRevisionRanges(revListStr);

    // After sorting, each range is compared only with the one before it. Two ranges that overlap,
    // with one inheritable and the other not, cause an exception. Ranges that do not overlap, or
    // that share inheritability, pass.
    if (rangeList.size() > 1) {
      Collections.sort(rangeList);
      // Check for overlapping revision ranges with different
      // inheritance types
      RevisionRange prevRange = rangeList.getFirst();
      for (int i = 1; i < rangeList.size(); i++) {
        final RevisionRange range = rangeList.get(i);
        if ((toRevisionNumber(prevRange.getFromRevision()) <= toRevisionNumber(range.getToRevision())
            && toRevisionNumber(range.getFromRevision()) <= toRevisionNumber(prevRange.getToRevision()))
            && (toRevisionNumber(range.getFromRevision()) <= toRevisionNumber(prevRange.getToRevision())
            && range.isInheritable() != prevRange.isInheritable())
        ) {
          throw new InvalidPathException(
              String.format("Unable to parse overlapping revision ranges '%s' and '%s' with different inheritance types", prevRange, range),
              200020
          );
        }
        else {
          prevRange = range;
        }
      }
    }
  }

  /**
   * Four states track the syntax: START needs a digit, NUMBER takes digits, '-', ',' or '*',
   * RANGE_START needs a digit, and RANGE_END takes digits, ',' or '*'. A '*' is allowed only at
   * the end of the list or just before a comma. Tracing "1-5,7*": '1' goes to NUMBER, '-' to
   * RANGE_START, '5' to RANGE_END, ',' to START, '7' to NUMBER, and the final '*' is accepted.
   * "3-" ends in RANGE_START and is rejected.
   */
  private static boolean isValidRevisionList(final String revListStr) {
    final int revListStrLength = revListStr.length();
    final int STATE_START = 0;
    final int STATE_NUMBER = 1;
    final int STATE_RANGE_START = 2;
    final int STATE_RANGE_END = 3;
    int state = STATE_START;
    if (revListStrLength == 0) {
      return false;
    }
    for (int i = 0; i < revListStrLength; i++) {
      final char aChar = revListStr.charAt(i);
      if (state == STATE_START) {
        if (!isDigit(aChar)) {
          return false;
        }
        state = STATE_NUMBER;
      }
      else if (state == STATE_NUMBER) {
        if (!isDigit(aChar)) {
          if (aChar == '-') {
            state = STATE_RANGE_START;
          }
          else if (aChar == ',') {
            state = STATE_START;
          }
          else if (aChar != '*' || (i + 1 < revListStrLength && revListStr.charAt(i + 1) != ',')) {
            return false;
          }
        }
      }
      else if (state == STATE_RANGE_START) {
        if (!isDigit(aChar)) {
          return false;
        }
        state = STATE_RANGE_END;
      }
      else if (state == STATE_RANGE_END) {
        if (!isDigit(aChar)) {
          if (aChar == ',') {
            state = STATE_START;
          }
          else if (aChar != '*' || (i + 1 < revListStrLength && revListStr.charAt(i + 1) != ',')) {
            return false;
          }
        }
      }
      else {
        throw new InvalidRangeException(revListStr);
      }
    }
    // The list must end inside a number or a range end; a trailing comma or dash leaves START or
    // RANGE_START and fails.
    return state == STATE_NUMBER || state == STATE_RANGE_END;
  }

  private static boolean isDigit(final char aChar) {
    return aChar >= '0' && aChar <= '9';
  }

  /**
   * Each comma-separated piece becomes one RevisionRange, and JavaHL parses the range text itself.
   */
  private static List parseRevisionRanges(final String revListStr) {
    final List<RevisionRange> rangeList = new ArrayList<RevisionRange>();
    final StringTokenizer rangesToken = new StringTokenizer(revListStr, ",");
    while (rangesToken.hasMoreTokens()) {
      final String rangeStr = rangesToken.nextToken();
      final RevisionRange revRange = new RevisionRange(rangeStr);
      rangeList.add(revRange);
    }
    return rangeList;
  }

  /**
   * The revision must be a numbered one, or the cast throws.
   */
  private static long toRevisionNumber(final Revision rev) {
    return ((Revision.Number) rev).getNumber();
  }
}

/*
 * findMovedPairs first keeps only the removed targets whose local file is really gone. It then
 * groups the added working-copy files by repository root. Next it exports each missing file's BASE
 * content to a temp file and scores it against every added file under the same root. A match with
 * similarity of at least 0.5 is attached to that added file's FileCandidate. In the end, each
 * added file with matches becomes one SourceGroup whose candidates are sorted best-first.
 * Cancellation is checked in every loop, and progress is split between grouping and comparison.
 */
package talvatra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.miratra.q.io.FileCopier;
import com.miratra.q.io.FileUtil;
import com.miratra.q.io.TextDecoder;
import org.apache.subversion.javahl.SubversionException;
import org.apache.subversion.javahl.types.Revision;
import org.jetbrains.annotations.NotNull;

/**
 * Finds moves/renames: each removed (missing) file is compared with the
 * versioned added files below the same repository root. Similar files
 * are offered to the user as moves.
 */
final class MoveMatcher {

    public static Set<SourceGroup> findMovedPairs(
            final Collection<SvnTarget> removeds, final Collection<SvnTarget> addeds,
            final TextDecoder textDecoder, final OperationContext context, final Repository progress,
            final CancelCheck cancel) {
        final Set<SourceGroup> result = new HashSet<>();
        // With no removed or no added files, nothing can pair up, so the empty set is returned and
        // progress is never reported.
        if (removeds.isEmpty() || addeds.isEmpty()) {
            return result;
        }

        // A removed target whose file still exists on disk is not a move candidate.
        final List<SvnTarget> deletionsLeft = MoveMatcher.filterMissing(removeds, cancel);
        if (deletionsLeft.isEmpty()) {
            return result;
        }

        // The grouping step and the comparison loop each get their own sub-range of the overall
        // progress.
        final Map<RepositoryUrl, List<FileCandidate>> rootToCandidates =
                MoveMatcher.groupByRepositoryRoot(addeds, context, SubProgress.split(progress, 0, 1, 10), cancel);

        if (rootToCandidates.isEmpty()) {
            return result;
        }

        final Repository progressForComparison = SubProgress.split(progress, 1, 10, 10);
        final ProgressIterator<SvnTarget> progressIterator =
                new ProgressIterator<>(deletionsLeft, progressForComparison);

        while (progressIterator.hasNext()) {
            CancelledException.checkCancel(cancel);
            final SvnTarget removed = progressIterator.next();

            // A removed file is compared only with added files under its own repository root.
            // findRepositoryRoot throws InvalidPathException if no root can be found.
            final List<FileCandidate> comparisons = rootToCandidates.get(MoveMatcher.findRepositoryRoot(removed, context));
            if (comparisons == null) {
                // No added file below the same repository root.
                continue;
            }

            // The outer progress iterator is passed as the progress for the inner candidate loop,
            // so per-candidate progress nests inside the current removed file's step.
            MoveMatcher.compareWithCandidates(removed, comparisons, textDecoder, context, progressIterator, cancel);
        }

        // Results are grouped by added file, not by removed file. The same removed file can
        // therefore appear as a candidate in several groups.
        for (final List<FileCandidate> oneListOfCandidates : rootToCandidates.values()) {
            for (final FileCandidate oneCandidate : oneListOfCandidates) {
                // An added file with no match above the threshold yields no group. The comparison
                // is negated so the highest similarity comes first, which FilePairRow relies on
                // when it picks its default.
                if (!oneCandidate.matches.isEmpty()) {
                    // Sort descending.
                    oneCandidate.matches.sort((e1, e2) ->
                            -Comparators.compare(e1.getSimilarity(), e2.getSimilarity()));
                    final SourceGroup pair = new SourceGroup(oneCandidate.file, oneCandidate.matches);
                    result.add(pair);
                }
            }
        }

        // Marks the whole operation as complete once all groups are built.
        progress.report(1, 1);
        return result;
    }

    /**
     * Keeps the removed targets whose path does not exist, in input order, and checks for
     * cancellation before each one.
     */
    private static List<SvnTarget> filterMissing(final Collection<SvnTarget> removeds, final CancelCheck cancel) {
        final List<SvnTarget> missing = new ArrayList<>();
        for (final SvnTarget removed : removeds) {
            CancelledException.checkCancel(cancel);

            if (!Files.exists(removed.getPath())) {
                missing.add(removed);
            }
        }
        return missing;
    }

    /**
     * Builds a FileCandidate for each added file that is in a working copy and buckets it under
     * its repository root. computeIfAbsent creates a bucket the first time a root is seen.
     */
    private static Map<RepositoryUrl, List<FileCandidate>> groupByRepositoryRoot(final Collection<SvnTarget> addeds,
                                                                                 final OperationContext context, final Repository progress, final CancelCheck cancel) {
        final Map<RepositoryUrl, List<FileCandidate>> result = new HashMap<>();
        final ProgressIterator<SvnTarget> progressIterator = new ProgressIterator<>(addeds, progress);
        while (progressIterator.hasNext()) {
            CancelledException.checkCancel(cancel);
            final SvnTarget file = progressIterator.next();

            final Path path = file.getPath();
            // Paths that isWorkingCopyPath rejects are skipped, so they never get a root lookup or
            // a property read.
            if (!LocalPaths.isWorkingCopyPath(path, true)) {
                continue;
            }

            final RepositoryUrl root = MoveMatcher.findRepositoryRoot(file, context);
            final Map<String, String> properties = context.getWorkingProperties(path);
            // The working svn:mime-type goes into FileContent along with the path, and similarity
            // later branches on FileContent.binary.
            final String mimeType = properties.get("svn:mime-type");
            final FileCandidate candidate = new FileCandidate(file, new FileContent(path, mimeType));
            result.computeIfAbsent(root, repositoryUrl -> new ArrayList<>()).add(candidate);
        }
        return result;
    }

    /**
     * Scores one removed file against every candidate under its root and appends a MovePair to
     * each candidate that reaches 0.5. IOException and SubversionException are rethrown wrapped in
     * InvalidPathException.
     */
    private static void compareWithCandidates(final SvnTarget removed, final List<FileCandidate> comparisons,
                                              final TextDecoder textDecoder, final OperationContext context, final Repository progress,
                                              final CancelCheck cancel) {
        // The mime type is read at BASE, because the working file no longer exists.
        final SvnProperty svnProperty = PropertyDefinition.fetch(removed, "svn:mime-type", Revision.BASE, context);
        final String mimeType = svnProperty != null ? svnProperty.getTextValue() : null;

        try {
            final Path tmpFileTarget = TempFiles.createTempFile("smartMove", "", removed.getName());
            try {
                try (OutputStream out = Files.newOutputStream(tmpFileTarget)) {
                    // The file is missing locally, so its pristine BASE content is exported into
                    // the temp file and compared from there.
                    context.getClient().export(removed, Revision.BASE, Revision.BASE, out);
                }

                final FileContent removedInfo = new FileContent(tmpFileTarget, mimeType);

                final ProgressIterator<FileCandidate> progressIterator = new ProgressIterator<>(comparisons, progress);
                while (progressIterator.hasNext()) {
                    CancelledException.checkCancel(cancel);
                    final FileCandidate addedInfo = progressIterator.next();

                    final double similarity = MoveMatcher.similarity(removedInfo, addedInfo.info, textDecoder, cancel);

                    // The same 0.5 is passed to TokenSimilarity as its minimum, so clearly
                    // dissimilar text pairs are rejected there early and return 0.
                    if (similarity < 0.5) {
                        continue;
                    }

                    final MovePair pair = new MovePair(removed, addedInfo.file, similarity);
                    addedInfo.matches.add(pair);
                }
            } finally {
                // The temp copy is deleted even when a comparison throws or the operation is
                // cancelled.
                FileUtil.delete(tmpFileTarget);
            }
        } catch (IOException | SubversionException e) {
            throw new InvalidPathException(e);
        }
    }

    /**
     * When both sides are text, the result is token similarity. When either side is binary, the
     * result is 0.9999 only for byte-identical files and 0 otherwise. 0.9999 clears the 0.5
     * threshold and stays just below the 0.99999 text maximum.
     */
    private static double similarity(final FileContent removedInfo, final FileContent addedInfo,
                                     final TextDecoder textDecoder, final CancelCheck cancel)
            throws IOException {
        if (!removedInfo.binary && !addedInfo.binary) {
            final TokenSimilarity removedTokens = removedInfo.getTokens(textDecoder);
            final TokenSimilarity addedTokens = addedInfo.getTokens(textDecoder);
            return removedTokens.similarity(addedTokens, 0.5, cancel);
        }
        // Binary content only matches if it is identical.
        return FileCopier.contentEquals(removedInfo.path, addedInfo.path) ? 0.9999 : 0.0;
    }

    /**
     * Reads the file through the decoder and returns its lines, normalized by WordCollector with
     * blank ones dropped, as an array in file order.
     */
    static String[] readWords(final Path path, final TextDecoder textDecoder)
            throws IOException {
        final List<String> lines = new ArrayList<>();
        final WordOptions collectOptions = new WordOptions(true, true, true, true);
        try (InputStream in = Files.newInputStream(path);
             Reader reader = textDecoder.openReader(in)) {
            new WordCollector(collectOptions, lines).parse(reader);
        }
        return lines.toArray(new String[0]);
    }

    /**
     * Walks up the parent chain until a root lookup succeeds. For a new, unversioned folder a/b
     * holding f, it tries f, then b, then a. When getParent(false) returns null, the loop ends and
     * InvalidPathException is thrown.
     */
    private static RepositoryUrl findRepositoryRoot(@NotNull final SvnTarget file,
                                                    @NotNull final OperationContext context) {
        SvnTarget prefix = file;
        while (prefix != null) {
            try {
                return ExternalsUtil.repositoryRoot(prefix, context);
            } catch (SubversionException e) {
                // Try again with the parent.
                prefix = prefix.getParent(false);
            }
        }
        throw new InvalidPathException("Can't determine repository root for " + file.getPath());
    }
}

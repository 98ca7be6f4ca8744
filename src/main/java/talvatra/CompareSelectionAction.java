/*
 * Decides when a file selection can be diffed and starts the matching comparison.
 * canCompareSelection and compareSelection test the same cases in the same order. One selected
 * revision with a non-empty getItems(false, true, false) list compares that revision as a whole.
 * Otherwise one item is diffed against its base, two items prompt the user to compare them with
 * each other or with their previous versions, and three or more go to compareMultiple. Single
 * diffs go through DiffLauncher, while revision and multi-item comparisons are built as
 * SvnOperation objects and handed to the output sink.
 */
package talvatra;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompareSelectionAction extends FileAction {
    private final OutputSink outputSink;
    private final Authentication authentication;
    private final UrlPathResolver pathResolver;
    private final EnvironmentFactory environmentFactory;
    private final DiffOptions diffOptions;

    public CompareSelectionAction(@NotNull FileSelection selection, UrlPathResolver pathResolver, EnvironmentFactory environmentFactory, DiffOptions diffOptions,
                                  @NotNull OutputSink outputSink, Authentication authentication) {
        super(selection);
        if (selection == null) {
            throwNullArgumentException(0);
        }
        if (outputSink == null) {
            throwNullArgumentException(1);
        }
        this.pathResolver = pathResolver;
        this.environmentFactory = environmentFactory;
        this.diffOptions = diffOptions;
        this.outputSink = outputSink;
        this.authentication = authentication;

        // Called after every field has been assigned.
        initialize();
    }

    protected boolean canCompareSelection(@NotNull FileSelection selection) {
        if (selection == null) {
            throwNullArgumentException(2);
        }
        if (selection.isEmpty()) {
            return false;
        }

        List revisionRefs = selection.getRevisions(false);

        boolean allChecked = selection.getItems(false, true, false).size() > 0;

        // First case: exactly one revision entry and a non-empty getItems(false, true, false)
        // list; the revision must be positive, so revision 0 or a negative value disables the
        // action.
        if (revisionRefs.size() == 1 && allChecked) {
            return ((RevisionRef)revisionRefs.getFirst()).getInfo().getRevision() > 0;
        }

        // Every selected item must have a known revision
        List items = selection.getItems(true, true, false);
        for (Object item : items) {
            RevisionRef versionedFile = (RevisionRef)item;
            if (versionedFile.getInfo().getRevision() <= 0) {
                return false;
            }
        }

        // May be compared with their previous base revisions (in case of only one file) or against each other.
        int size = items.size();
        // Zero items gives false and one gives true; a single item is diffed against its base
        // through buildDiffPair.
        if (size < 2) {
            return size == 1;
        } else {
            // Multiple versioned items selected, must be the same as revision selected
            return selection.getItems(true, false, false).equals(items);
        }
    }

    protected boolean canCompare(@NotNull FileSelection selection) {
        if (selection == null) {
            throwNullArgumentException(3);
        }
        return canCompareSelection(selection);
    }

    protected void compareSelection(@NotNull FileSelection selection) {
        if (selection == null) {
            throwNullArgumentException(4);
        }
        SelectionInfo selectionInfo = selection.getSelectionInfo();

        List revisionRefs = selection.getRevisions(false);
        boolean allChecked = selection.getItems(false, true, false).size() > 0;

        // Same test as in canCompareSelection, so the branch taken here matches the one that
        // enabled the action.
        if (revisionRefs.size() == 1 && allChecked) {
            // Compare exactly one revision
            RevisionRef versionedFile = (RevisionRef)revisionRefs.getFirst();
            RepositoryUrl url = versionedFile.getUrl();
            ExecutionFactory factory = selectionInfo.getFactory();
            // The operation is only built here; it is handed to outputSink below rather than run
            // directly.
            SvnOperation action = ComparisonFactory.create(new RevisionLocation(url, versionedFile.getInfo().getRevision()), false,
                                        selection.createSvnEnvironment(), environmentFactory, authentication, pathResolver, factory, selectionInfo.getProgress());
            outputSink.accept(action);
            return;
        }

        List items = selection.getItems(true, true, false);
        // canCompareSelection returns false for an empty list, so once that check passes, the
        // final branch sees exactly two items.
        if (items.size() >= 3) {
            compareMultiple(items, selection);
        } else if (items.size() == 1) {
            RevisionRef versionedFile = (RevisionRef)items.getFirst();
            RevisionPair revisionPair = buildDiffPair(versionedFile);
            runComparison(selection, selectionInfo, revisionPair);
        } else {
            Assertions.check(items.size() == 2);

            final String yesLabel = "Each Other";
            final String noLabel = "Previous Versions";

            String problem = "Do you want to compare selected files against each other?";
            String hint = "You have selected two files, you may compare them against each other or against their respective previous versions.";

            // Which comparison runs is left to CompareChoiceListener, which is built with this
            // action, both items, the selection and its info.
            new ChoicePrompt(null, Icons.questionIcon(), problem, hint, yesLabel, noLabel, false, authentication)
                    .show(new CompareChoiceListener(this, items, selection, selectionInfo));
        }
    }

    /**
     * Takes the two items of the two-item case and puts the lower revision on the left. For
     * example, items at revisions 10 and 7 give left = the revision-7 item and right = the
     * revision-10 item; with equal revisions the selection order is kept.
     */
    void compareFiles(List items, FileSelection selection, SelectionInfo selectionInfo) {
        // We compare the two revisions.
        RevisionRef leftFile;
        RevisionRef rightFile;

        if (((RevisionRef)items.getFirst()).getInfo().getRevision() <= ((RevisionRef)items.get(1)).getInfo().getRevision()) {
            leftFile = (RevisionRef)items.getFirst();
            rightFile = (RevisionRef)items.get(1);
        } else {
            leftFile = (RevisionRef)items.get(1);
            rightFile = (RevisionRef)items.getFirst();
        }
        RevisionLocation leftLocation = new RevisionLocation(leftFile.getUrl(), leftFile.getInfo().getRevision());
        RevisionLocation rightLocation = new RevisionLocation(rightFile.getUrl(), rightFile.getInfo().getRevision());
        final RevisionPair revisionPair = new RevisionPair(leftLocation, rightLocation);

        runComparison(selection, selectionInfo, revisionPair);
    }

    /**
     * Every single-pair diff ends here: the pair, the selection's context, factory, options and
     * progress, and outputSink all go to DiffLauncher.
     */
    private void runComparison(FileSelection selection, SelectionInfo selectionInfo, @NotNull RevisionPair revisionPair) {
        if (revisionPair == null) {
            throwNullArgumentException(5);
        }
        DiffLauncher.launch(revisionPair, outputSink, selection.createSvnEnvironment(), authentication, diffOptions,
                            selectionInfo.getContext(), selectionInfo.getFactory(),
                            selectionInfo.getOptions(), selectionInfo.getProgress());
    }

    /**
     * Items sharing a URL are counted once, and the first one seen wins. Each remaining item
     * becomes a pair against its base, and its URL is folded into the running commonUrl through
     * RepositoryUrl.common.
     */
    void compareMultiple(List items, @NotNull FileSelection selection) {
        if (selection == null) {
            throwNullArgumentException(6);
        }

        SelectionInfo selectionInfo = selection.getSelectionInfo();

    	RepositoryUrl commonUrl = null;
    	Set<RevisionPair> differentRevisions = new HashSet<>();
        Set<RepositoryUrl> seenUrls = new HashSet<>();

        for (Object item : items) {
            RevisionRef versionedFile = (RevisionRef)item;

            RepositoryUrl url = versionedFile.getUrl();
            if (!seenUrls.add(url)) {
                continue;
            }

            if (commonUrl == null) {
                commonUrl = url;
            } else {
                commonUrl = RepositoryUrl.common(commonUrl, url);
                // Asserts that the fold yields a URL for every URL seen so far.
                Assertions.check(commonUrl);
            }

            RevisionPair revisionPair = buildDiffPair(versionedFile);
            differentRevisions.add(revisionPair);
        }

        // When all pairs collapse into one equal RevisionPair, a plain diff is run instead of the
        // multi-item operation.
        if (differentRevisions.size() == 1) {
            runComparison(selection, selectionInfo, differentRevisions.iterator().next());
        } else {
            ExecutionFactory factory = selection.getSelectionInfo().getFactory();
            SvnOperation action = MultiComparisonFactory.create(commonUrl, differentRevisions, selection.createSvnEnvironment(),
                          environmentFactory, authentication, pathResolver, factory, selectionInfo.getProgress());
            outputSink.accept(action);
        }
    }

    /**
     * Looks up the node's URL in an InfoIndex built from the node's own NodeInfo. It returns null
     * when no URL resolves; otherwise it pairs the resolved URL with the resolved revision.
     */
    @Nullable
    private static RevisionLocation resolveLocation(@NotNull RevisionRef node) {
        if (node == null) {
            throwNullArgumentException(7);
        }
        InfoIndex infoIndex = new InfoIndex(node.getInfo());

        RepositoryUrl resolved = infoIndex.resolveUrl(node.getUrl());
        if (resolved == null) {
            return null;
        }

        long resolvedRevision = infoIndex.resolveRevision(node.getUrl());
        return new RevisionLocation(resolved, resolvedRevision);
    }

    /**
     * The left side is the resolved location when there is one, else the same URL one revision
     * back; the right side is always the item's URL at its own revision. For example, revision 42
     * with nothing resolved gives left URL@41 and right URL@42, and asserting revision >= 1 keeps
     * the left revision at 0 or above.
     */
    private static RevisionPair buildDiffPair(RevisionRef versionedFile) {
        RevisionLocation resolved = resolveLocation(versionedFile);
        if (resolved != null) {
            Assertions.check(resolved.getRevision() >= 0);
        } else {
            Assertions.check(versionedFile.getInfo().getRevision() >= 1);
        }

        RevisionLocation left = resolved != null ? new RevisionLocation(resolved.getUrl(), resolved.getRevision())
                                                 : new RevisionLocation(versionedFile.getUrl(), versionedFile.getInfo().getRevision() - 1);
        RevisionLocation right = new RevisionLocation(versionedFile.getUrl(), versionedFile.getInfo().getRevision());

        return new RevisionPair(left, right);
    }

    /**
     * canExecute and isEnabled both end in canCompareSelection; the cast throws ClassCastException
     * for any object that is not a FileSelection.
     */
    @Override
    protected boolean canExecute(@NotNull Object selection) {
        return canCompare((FileSelection)selection);
    }

    @Override
    protected void execute(@NotNull Object selection) {
        compareSelection((FileSelection)selection);
    }

    @Override
    protected boolean isEnabled(@NotNull Object selection) {
        return canCompareSelection((FileSelection)selection);
    }

    // Implicit null checks (@NotNull).
    private static void throwNullArgumentException(int argument) {
        // The check code picks the text placed in the message; codes other than 1, 5 and 6 use the
        // default branch.
        Object[] args = new Object[1];
        switch (argument) {
            default:
                args[0] = "0";
                break;
            case 1:
                args[0] = "4";
                break;
            case 5:
                args[0] = "2";
                break;
            case 6:
                args[0] = "1";
                break;
        }
        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}

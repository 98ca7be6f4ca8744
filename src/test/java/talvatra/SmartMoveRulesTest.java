/*
 * Checks the smart-move rules at three levels. TokenSimilarity scores are tested with a 0.5
 * threshold. MoveMatcher.findMovedPairs runs against a real local repository through SVNKit's
 * JavaHL client. SmartMoveComposer's table is tested with two groups that share one source.
 * text(count, changed) builds the sample files, and the same generator is used for sources and
 * targets so their similarity is known.
 */
package talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import com.miratra.q.io.TextDecoder;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Revision;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

/**
 * The rules of smart move: the similarity threshold, several candidate sources for one target
 * (best first), and one source checked for two targets.
 */
class SmartMoveRulesTest {
    @Test
    void similarityScoresAndThreshold() {
        // text(10, -1) changes no line, so both sides are identical. The full score is 0.99999,
        // not 1.0.
        String[] ten = text(10, -1).split("\n");
        assertEquals(0.99999, new TokenSimilarity(ten).similarity(new TokenSimilarity(ten), 0.5, CancelCheck.NONE), 1e-9);
        double oneChanged = new TokenSimilarity(ten).similarity(new TokenSimilarity(text(10, 4).split("\n")), 0.5, CancelCheck.NONE);
        assertTrue(oneChanged > 0.8 && oneChanged < 0.9, String.valueOf(oneChanged));
        // In a three-line file one changed line is too much: below 0.5 counts as no match.
        assertEquals(0, new TokenSimilarity(text(3, -1).split("\n")).similarity(new TokenSimilarity(text(3, 2).split("\n")), 0.5, CancelCheck.NONE));
        // Two empty token lists must still give a number.
        assertFalse(Double.isNaN(new TokenSimilarity(new String[0]).similarity(new TokenSimilarity(new String[0]), 0.5, CancelCheck.NONE)));
    }

    @Test
    void severalRemovedFilesAreCandidatesOfOneAddedFileBestFirst() throws Exception {
        FSRepositoryFactory.setup();
        Path dir = Files.createTempDirectory("smartmove");
        String url = SVNRepositoryFactory.createLocalRepository(dir.resolve("repo").toFile(), true, false).toString();
        ISVNClient client = SVNClientImpl.newInstance();
        Path wc = dir.resolve("wc");
        client.checkout(url, wc.toString(), Revision.HEAD, Revision.HEAD, Depth.infinity, false, false);
        Files.writeString(wc.resolve("a.txt"), text(10, -1));
        Files.writeString(wc.resolve("b.txt"), text(10, 7));
        client.add(wc.resolve("a.txt").toString(), Depth.empty, false, false, false);
        client.add(wc.resolve("b.txt").toString(), Depth.empty, false, false, false);
        client.commit(Set.of(wc.toString()), Depth.infinity, false, false, null, null, info -> "two", null);
        Files.delete(wc.resolve("a.txt"));
        Files.delete(wc.resolve("b.txt"));
        Files.writeString(wc.resolve("new.txt"), text(10, 4));
        // other.txt shares no line with either removed file, so it gets no group.
        Files.writeString(wc.resolve("other.txt"), "something\nelse\nentirely\n");
        client.add(wc.resolve("new.txt").toString(), Depth.empty, false, false, false);
        client.add(wc.resolve("other.txt").toString(), Depth.empty, false, false, false);

        SvnTarget root = SvnTarget.forPath(wc);
        // The operation context is closed by try-with-resources once matching is done.
        try (OperationContext context = new OperationContext(SvnClientFactory.DEFAULT, null)) {
            Set<SourceGroup> groups = MoveMatcher.findMovedPairs(List.of(target(root, "a.txt"), target(root, "b.txt")),
                    List.of(target(root, "new.txt"), target(root, "other.txt")), TextDecoder.DEFAULT, context, Repository.NONE, CancelCheck.NONE);
            assertEquals(1, groups.size(), "other.txt matches nothing");
            SourceGroup group = groups.iterator().next();
            assertEquals(target(root, "new.txt"), group.getTarget());
            List<MovePair> candidates = group.getCandidates();
            assertEquals(List.of(target(root, "a.txt"), target(root, "b.txt")), candidates.stream().map(MovePair::getSource).toList());
            assertTrue(candidates.get(0).getSimilarity() > candidates.get(1).getSimilarity());
        }
    }

    @Test
    void oneSourceCheckedForTwoTargetsIsAConflict() throws Exception {
        SvnTarget root = SvnTarget.forPath(Path.of("/tmp/wc"));
        SvnTarget source = target(root, "a.txt");
        // Both groups name the same source, a.txt, with 0.9 and 0.7. Only the better one may start
        // checked.
        SourceGroup best = new SourceGroup(target(root, "x/a.txt"), List.of(new MovePair(source, target(root, "x/a.txt"), 0.9)));
        SourceGroup lower = new SourceGroup(target(root, "y/a.txt"), List.of(new MovePair(source, target(root, "y/a.txt"), 0.7)));
        if (SwtDisplay.getDisposeHook() == null) {
            SwtDisplay.createDisplay("test");
        }
        Shell shell = new Shell(Display.getDefault());
        SmartMoveComposer composer = new SmartMoveComposer(400, null, null, null, null, new FileCache(), Runnable::run,
                new ClientContext(new Authentication(shell)));
        composer.createControl(null, shell);
        // Set.of gives no order, yet row 0 holds the 0.9 group, as the checked states below show.
        composer.setPairs(Set.of(best, lower));
        Table table = (Table) find(shell);
        assertEquals(2, table.getItemCount());
        assertTrue(table.getItem(0).getChecked() && !table.getItem(1).getChecked(), "the lower row starts unchecked");
        assertEquals(Set.of(best.getCandidates().get(0)), composer.collectSelected());

        // setChecked fires no event, so the CHECK selection event is sent by hand for the
        // composer's listener to see the change.
        table.getItem(1).setChecked(true);
        Event check = new Event();
        check.detail = SWT.CHECK;
        check.item = table.getItem(1);
        table.notifyListeners(SWT.Selection, check);
        // a.txt is now checked for both x/a.txt and y/a.txt, and collecting refuses it.
        ConflictException conflict = assertThrows(ConflictException.class, composer::collectSelected);
        assertTrue(conflict.getMessage().contains("a.txt"), conflict.getMessage());
        shell.dispose();
    }

    private static SvnTarget target(SvnTarget root, String path) {
        return SvnTarget.of(root, MergeInfoPath.parse(path));
    }

    private static Object find(org.eclipse.swt.widgets.Composite parent) {
        for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
            // A depth-first search returns the first Table found among the nested composites, or
            // null.
            Object found = child instanceof Table ? child : child instanceof org.eclipse.swt.widgets.Composite c ? find(c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * For example, text(3, 2) gives "first\nline 2 changed\nline 3\n". A changed value of -1 or
     * beyond count changes no line.
     */
    static String text(int count, int changed) {
        StringBuilder text = new StringBuilder("first\n");
        for (int i = 2; i <= count; i++) {
            text.append("line ").append(i).append(i == changed ? " changed" : "").append('\n');
        }
        return text.toString();
    }
}

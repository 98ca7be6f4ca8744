/*
 * Runs Smart Move within one client environment. Selected statuses are sorted into removed targets
 * (missing or deleted) and added targets. Unversioned regular files are added first so that the
 * matcher can take them. MoveMatcher groups the candidate pairs and a panel lets the user pick
 * among them. A finally block reverts the temporary adds before the chosen pairs are recorded.
 * Client and I/O errors end the action with a message.
 */
package talvatra;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.miratra.q.io.TextDecoder;
import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modify > Smart Move: among the selected missing and unversioned (or added) files, MoveMatcher
 * finds the moved or renamed pairs, SmartMovePanel shows them, and the pairs left checked are
 * recorded as moves in the working copy (javahl move, metadata only).
 */
public final class SmartMoveAction {
    private final MainView view;
    private final WorkingCopy workingCopy;

    public SmartMoveAction(@NotNull MainView view, @NotNull WorkingCopy workingCopy) {
        this.view = view;
        this.workingCopy = workingCopy;
    }

    public void perform() {
        final NodeSelection selection = view.getSelection();
        // Every status path is made relative to this root, so all targets are built on the same
        // root.
        final SvnTarget root = SvnTarget.forPath(selection.getRootPath());
        final List<SvnTarget> removed = new ArrayList<>();
        final List<SvnTarget> added = new ArrayList<>();
        final Set<SvnTarget> addedHere = new HashSet<>();
        try (ActionContext environment = workingCopy.createSvnEnvironment()) {
            final OperationContext context = environment.getOperationContext();
            final CopyClient client = context.getClient();
            final Set<MovePair> moves;
            try {
                for (Status status : selection.getStatuses()) {
                    final SvnTarget target = SvnTarget.of(root, MergeInfoPath.parse(root.getPath().relativize(Path.of(status.getPath())).toString()));
                    switch (status.getNodeStatus()) {
                        // Both missing and deleted nodes count as possible move sources.
                        case missing, deleted -> removed.add(target);
                        case added -> added.add(target);
                        case unversioned -> {
                            // The matcher takes versioned added files; these are unversioned again afterwards.
                            if (Files.isRegularFile(target.getPath())) {
                                // Depth empty adds just the file itself.
                                client.add(target, Depth.EMPTY, false, false, false);
                                addedHere.add(target);
                                added.add(target);
                            }
                        }
                        default -> {
                        }
                    }
                }
                // With no removed or no added files the matcher has nothing to pair, and an empty
                // result leads to the message below.
                final Set<SourceGroup> groups = MoveMatcher.findMovedPairs(removed, added, TextDecoder.DEFAULT, context, Repository.NONE, CancelCheck.NONE);
                if (groups.isEmpty()) {
                    ConfirmationDialogs.showMessage("smartMove", Messages.smartMoveTitle(), "No moved or renamed files were found among the selected missing and unversioned files.",
                            null, false, workingCopy.getParentWindow());
                }
                // Moves is null either when nothing was found or when the user cancelled; in both
                // cases nothing is recorded.
                moves = groups.isEmpty() ? null : review(groups);
            } finally {
                // Runs even if matching or the panel throws, so the files added here are
                // unversioned again before any move is recorded.
                revert(client, addedHere);
            }
            if (moves != null) {
                for (MovePair move : moves) {
                    record(client, move);
                }
            }
        } catch (ClientException | IOException e) {
            // Any ClientException or IOException, including one thrown by the revert in the
            // finally block, ends the action with its message; String.valueOf turns a null message
            // into text.
            ConfirmationDialogs.showMessage("smartMove", Messages.smartMoveTitle(), String.valueOf(e.getMessage()), null, true, workingCopy.getParentWindow());
        }
    }

    /** Shows the pairs; the checked ones, or null when the user cancelled. */
    @Nullable
    private Set<MovePair> review(@NotNull Set<SourceGroup> groups) {
        // The one-element array lets the compare callback, created before the panel is assigned,
        // reach the panel's shell later.
        final SmartMovePanel[] panel = new SmartMovePanel[1];
        panel[0] = new SmartMovePanel(groups, new Session(workingCopy.getClientSource()), compare -> compare.open(panel[0].getShell()), workingCopy,
                new GlobalSettings(), new FileCache(), workingCopy.getUiExecutor(), new ClientContext(workingCopy.getParentWindow()));
        // The checked pairs are returned only when the panel closes with OK.
        return panel[0].open() == Dialog.OK ? panel[0].getResult() : null;
    }

    /**
     * Records that the move's source became its target: a move that leaves the target file as it is
     * (an added target is made unversioned first).
     */
    static void record(@NotNull CopyClient client, @NotNull MovePair move) throws ClientException, IOException {
        // Depth empty reverts only the target path, not anything below it.
        client.getClient().revert(move.getTarget().getPathString(), org.apache.subversion.javahl.types.Depth.empty, null);
        VirtualCopyOperation.record(client, move.getSource().getPath(), move.getTarget().getPath(), true, true);
    }

    private static void revert(CopyClient client, Set<SvnTarget> targets) throws ClientException {
        // Reverts each file that perform added, one path at a time at depth empty.
        for (SvnTarget target : targets) {
            client.getClient().revert(target.getPathString(), org.apache.subversion.javahl.types.Depth.empty, null);
        }
    }
}

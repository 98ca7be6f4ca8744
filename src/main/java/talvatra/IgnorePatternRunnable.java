/*
 * Groups the targets by parent directory and reads each directory's svn:ignore. It appends the
 * pattern, or the targets' own names, where they are not already listed, and writes the property
 * back locally. execute passes the dialog's pattern; the static ignore is also called with null to
 * ignore by name. One client serves every directory and is disposed at the end. A client error
 * shows a message and skips the remaining directories. The tree is refreshed in either case.
 */
package talvatra;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Run when the pattern dialog is confirmed: adds the pattern, or the targets' names, to the
 * svn:ignore property of each target's directory.
 */
class IgnorePatternRunnable extends TaskBase {
    private final IgnorePatternAction action;
    private final List<SvnTarget> targets;
    private final IgnorePatternDialog dialog;

    IgnorePatternRunnable(@NotNull IgnorePatternAction action, @NotNull List targets, @NotNull IgnorePatternDialog dialog) {
        this.action = action;
        this.targets = targets;
        this.dialog = dialog;
    }

    @Override
    protected void execute() {
        ignore(action, targets, dialog.getPattern());
    }

    /** Adds the pattern (null: each target's name) to svn:ignore of the targets' directories, then shows the result. */
    static void ignore(@NotNull TreeOperation action, @NotNull List<SvnTarget> targets, @Nullable String pattern) {
        final Map<Path, Set<String>> entries = new LinkedHashMap<>();
        for (SvnTarget target : targets) {
            // A LinkedHashSet per directory keeps the order and drops repeats; with a pattern,
            // every target in one directory adds the same single entry, e.g. a/x.log and a/y.log
            // with *.log give a → {*.log}.
            entries.computeIfAbsent(target.getPath().getParent(), dir -> new LinkedHashSet<>()).add(pattern != null ? pattern : target.getName());
        }
        final ISVNClient client = action.workingCopy.getClientSource().createClient();
        try {
            for (Map.Entry<Path, Set<String>> entry : entries.entrySet()) {
                final byte[] old = client.propertyGet(entry.getKey().toString(), "svn:ignore", null, null);
                final List<String> lines = new ArrayList<>();
                // Existing lines are stripped and blank ones dropped, so the value written back
                // has one entry per line and no empty lines.
                for (String line : old != null ? new String(old, StandardCharsets.UTF_8).split("\n") : new String[0]) {
                    if (!line.isBlank()) {
                        lines.add(line.strip());
                    }
                }
                for (String add : entry.getValue()) {
                    // The match is exact and case-sensitive after stripping, so an entry that is
                    // already listed is not added twice.
                    if (!lines.contains(add)) {
                        lines.add(add);
                    }
                }
                // Depth.empty sets the property on the directory alone; the joined value always
                // ends with a newline.
                client.propertySetLocal(Set.of(entry.getKey().toString()), "svn:ignore",
                                        (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8),
                                        org.apache.subversion.javahl.types.Depth.empty, null, false);
            }
        } catch (ClientException e) {
            ConfirmationDialogs.showMessage("ignoreFailed", IgnoreTexts.getTitle(), "Could not ignore the items.", e.getMessage(), true,
                                            action.workingCopy.getParentWindow().getShell());
        } finally {
            client.dispose();
        }
        action.tree.refresh();
    }
}

/*
 * Runs the update as one command through the selection's TaskRunner, labelled with the revision
 * number. execute wraps the work in a callback. The callback turns the stored PathRevision into a
 * target relative to its local path and performs a single infinite-depth update with the stored
 * options.
 */
package talvatra;

import java.nio.file.Path;
import java.util.Collections;

/**
* Task implementation for update an item to a specific revision.
*/
class UpdateToRevisionTask extends TaskBase {
    final FileSelection selection;
    final PathRevision target;
    final UpdateOptions updateOptions;
    final long revision;

    UpdateToRevisionTask(UpdateToRevisionAction action, FileSelection selection, PathRevision target,
                         UpdateOptions updateOptions, long revision) {
        this.selection = selection;
        this.target = target;
        this.updateOptions = updateOptions;
        this.revision = revision;
    }

    @Override
    protected void execute() {
        TaskRunner taskRunner = selection.getSelectionInfo().getRunner();
        final PathRevision pathRevision = target;
        final UpdateOptions options = updateOptions;
        CommandCallback<NoopListener> adapter = (operationContext, cancellationChecker, owner, repository, progressSink) -> {
            SvnTarget realTarget = pathRevision.getLocation();

            // Works on a copy of the target. The copy's path relative to the local working-copy
            // path sets the update target, and when relativize gives null the callback returns
            // null without updating.
            SvnTarget copy = SvnTarget.copyOf(realTarget);
            Path localPath = PathUtil.toPath(realTarget.getPath(), operationContext);
            RepoPath repoPath = PathUtil.relativize(copy.getPath(), localPath);
            if (repoPath == null) {
                return null;
            }
            SvnTarget target = SvnTarget.of(copy, repoPath);
            DepthMode depth = DepthMode.INFINITY;
            UpdateItem item = new UpdateItem(target, depth);
            // Per-item results are dropped by the empty callback and by NoopListener; only the
            // return value of perform is returned from the callback.
            UpdateOperation operation = new UpdateOperation(Collections.singletonList(item), options,
                                                            (updatedItem, newRevision, updateAnchor, itemOptions) -> {
                                                            }, TargetFactory.create(target), new NoopListener());
            return operation.perform(operationContext, cancellationChecker, owner, repository, progressSink);
        };
        taskRunner.runCommand(adapter, Messages.get("Update to Revision " + revision));
    }
}

/*
 * Copies or moves a list of sources to one destination through the session's copy client. An
 * unversioned destination first has its parent added at infinite depth. More than one source
 * requires the destination to exist already. Whether the destination exists is also passed through
 * to the copy or move call.
 */
package talvatra;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CopyToTargetOperation implements WorkingCopyOperation {

  private final List sources;
  private final SvnTarget destination;
  private final boolean move;

  public CopyToTargetOperation(Collection sources, SvnTarget destination, boolean move) {
    // The sources are copied into a new list, so later changes to the caller's collection do not
    // affect this operation.
    this.sources = new ArrayList(sources);
    this.destination = destination;
    this.move = move;
  }

  @Override
  public PropertyChange perform(OperationContext context, Session session, ChangeListener listener, Repository repository, ProgressSink progress) {
    LOG.info("Copy " + this.sources + " to " + this.destination + " (move=" + this.move + ")");

    CopyClient copyClient = context.copyClient(session.clientFor(repository, progress));

    if (StatusHelper.getStatusKind(this.destination, context) == NodeStatus.UNVERSIONED) {
      SvnTarget parent = this.destination.getParent(true);
      assert parent != null;
      copyClient.add(parent, Depth.INFINITY, false, false, true);
    }

    // With two sources and a destination path that does not exist, the call fails here before
    // anything is copied or moved.
    boolean rename = Files.exists(this.destination.getPath());
    if (this.sources.size() > 1 && !rename) {
      throw new InvalidPathException(this.destination.getPath() + " is not a directory");
    }

    List paths = new ArrayList();
    Iterator iterator = this.sources.iterator();

    while (iterator.hasNext()) {
      SvnTarget source = (SvnTarget) iterator.next();
      paths.add(source.getPath());
    }

    if (this.move) {
      copyClient.move(paths, this.destination.getPath(), false, rename, true, false, null);
    } else {
      copyClient.copy(paths, this.destination.getPath(), rename, true, false, false, null, null, null);
    }

    // No property change results from a copy or move.
    return null;
  }
}

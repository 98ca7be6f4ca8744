package talvatra;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

public final class VirtualCopyOperation implements WorkingCopyOperation {

  public static final Set IGNORED_STATUSES = StatusKind.IGNORED_STATUSES;

  private final SvnTarget source;
  private final SvnTarget destination;
  private final boolean move;

  public VirtualCopyOperation(SvnTarget source, SvnTarget destination, boolean move) {
    this.source = source;
    this.destination = destination;
    this.move = move;
  }

  @Override
  public PropertyChange perform(OperationContext context, Session session, ChangeListener listener, Repository repository, ProgressSink progress) {
    CopyClient copyClient = context.copyClient(session.clientFor(repository, progress));
    Path sourcePath = this.source.toPath();
    Path destinationPath = this.destination.toPath();

    // The virtual flag is set only when source and destination differ and the destination is a
    // working-copy path.
    boolean visualCopy = !Objects.equals(sourcePath, destinationPath) && Paths2.isWorkingCopyPath(destinationPath, true);

    LOG.info("Copy " + this.source + " to " + this.destination + " (move=" + this.move + ";virtual=" + visualCopy + ")");

    // Both trees are reported as changed, with infinite depth, before the client call runs.
    listener.onChanged(this.source, Depth.INFINITY);
    listener.onChanged(this.destination, Depth.INFINITY);

    if (this.move) {
      copyClient.move(Collections.singletonList(sourcePath), destinationPath, true, false, true, visualCopy, null);
    } else {
      copyClient.copy(Collections.singletonList(sourcePath), destinationPath, false, true, false, visualCopy, null, null, null);
    }
    return null;
  }

}

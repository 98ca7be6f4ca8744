package talvatra;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.types.Status;

public final class VirtualCopyOperation implements WorkingCopyOperation {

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
    Path sourcePath = this.source.getPath();
    Path destinationPath = this.destination.getPath();

    // The virtual flag is set only when source and destination differ and the destination is a
    // working-copy path.
    boolean virtualCopy = !Objects.equals(sourcePath, destinationPath) && LocalPaths.isWorkingCopyPath(destinationPath, true);

    LOG.info("Copy " + this.source + " to " + this.destination + " (move=" + this.move + ";virtual=" + virtualCopy + ")");

    // Both trees are reported as changed, with infinite depth, before the client call runs.
    listener.onChanged(this.source, Depth.INFINITY);
    listener.onChanged(this.destination, Depth.INFINITY);

    try {
      record(copyClient, sourcePath, destinationPath, this.move, virtualCopy);
    } catch (ClientException | IOException e) {
      throw new InvalidPathException(e);
    }
    return null;
  }

  /**
   * Records that the source became the destination (metadata only when virtual, which leaves the
   * destination file as it is). svn moves or copies no node scheduled for deletion, so such a
   * source is reverted first: a move removes the restored file again, a copy (whose source file is
   * there) schedules the source for deletion again and keeps its file as it was.
   */
  static void record(CopyClient copyClient, Path sourcePath, Path destinationPath, boolean move, boolean virtual) throws ClientException, IOException {
    boolean[] removed = new boolean[1];
    copyClient.statusAt(sourcePath, Depth.EMPTY, false, false, false, true, null, (path, status) -> removed[0] = status.getNodeStatus() == Status.Kind.deleted);
    byte[] kept = removed[0] && !move ? Files.readAllBytes(sourcePath) : null;
    if (removed[0]) {
      copyClient.getClient().revert(sourcePath.toString(), org.apache.subversion.javahl.types.Depth.empty, null);
    }
    if (move) {
      if (removed[0]) {
        Files.deleteIfExists(sourcePath);
      }
      copyClient.move(Collections.singletonList(sourcePath), destinationPath, true, false, true, virtual, null);
    } else {
      copyClient.copy(Collections.singletonList(sourcePath), destinationPath, false, true, false, virtual, null, null, null);
      if (removed[0]) {
        copyClient.getClient().remove(Set.of(sourcePath.toString()), false, true, null, null, null);
        Files.write(sourcePath, kept);
      }
    }
  }

}

/*
 * Replays the property history of one repository node and writes the resulting property state onto
 * selected revision entries. The constructor sorts the entries by RevisionOrder. run opens the
 * editor and session, fetches file revisions from the first selected revision to an end revision,
 * and adds each revision's property delta to a running map. For revisions that match a selected
 * entry, it copies that map into the entry. The finally block closes the session and ends the
 * editor even if fetching throws.
 */
package talvatra;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.subversion.javahl.ISVNRemote;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNEncodingUtil;

final class RevisionPropertiesTask extends SvnOperation {
  private final RevisionLocation location;
  private final PropertyEditor editor;
  private final PropertySession session;
  /**
   * Sorted by RevisionOrder. The first element supplies the start revision, the last may supply
   * the end revision, and findRevision searches this list.
   */
  private final List revisions;

  public RevisionPropertiesTask(@NotNull ActionContext env, @NotNull ClientContext context, RevisionLocation location, @NotNull List<RevisionEntry> revisions, @NotNull PropertyEditor editor, @NotNull PropertySession session) {
    super(env, context);
    this.location = location;
    this.editor = editor;
    this.session = session;
    this.revisions = CollectionUtil.sorted(revisions, new RevisionOrder());
  }

  @Override
  protected OperationResult run(OperationContext ctx, Settings settings, ProgressSink monitor) {
    OperationResult result;

    // begin and open run before the try, so an exception from either skips the finally block and
    // its close and end calls.
    editor.begin();
    session.open();
    try {
      RepositoryUrl url = location.getUrl();
      RepoAccess repo = ctx.openAccess(url, monitor);
      RepositoryUrl rootUrl = repo.getRoot();

      long endRev = getEndRevision(revisions, location);
      // With no selected entries the start equals the end, and getEndRevision then needs an
      // explicit location revision.
      long startRev = revisions.size() > 0 ? ((RevisionEntry) revisions.getFirst()).getRevisionNumber().getRevision() : endRev;

      log.info("Getting file revisions for " + url + " from " + startRev + " to " + endRev);

      List<ISVNRemote.FileRevision> fileRevs = repo.fetchFileRevisions(url,
          startRev, endRev, false);

      Map<String, byte[]> properties = new HashMap<>();

      // accumulate the property deltas and apply the current state to each selected revision
      for (ISVNRemote.FileRevision fileRev : fileRevs) {
        // The revision's path is a repository path; the entries' URLs are URI-encoded.
        RepositoryUrl pathUrl = rootUrl.resolve(RepoPath.parse(SVNEncodingUtil.uriEncode(fileRev.getPath())));
        long rev = fileRev.getRevision();

        final Map<String, byte[]> propertiesDelta = fileRev.getPropertiesDelta();
        // A null value in the delta means the property was removed and is dropped from the running
        // state; any other value replaces it. Deltas {a=x} and then {a=null} leave no a.
        for (String key : propertiesDelta.keySet()) {
          byte[] value = propertiesDelta.get(key);
          if (value == null) {
            properties.remove(key);
          } else {
            properties.put(key, value);
          }
        }

        RevisionEntry revEntry = findRevision(rev);
        // Revisions in the range that are not selected are skipped once their delta is applied.
        if (revEntry == null) {
          log.debug("Ignoring " + pathUrl + " " + rev);
          continue;
        }

        // The selected entry must sit at the URL built from the file revision's path under the
        // repository root.
        Assertions.check(revEntry.getUrl().equals(pathUrl));

        applyProperties(properties, revEntry, editor);
      }

      result = null;
    } finally {
      session.close();
      editor.end(getResult());
    }

    return result;
  }

  @Nullable
  private RevisionEntry findRevision(final long rev) {
    return (RevisionEntry) Lookup.find(revisions, entry -> Comparators.compare(((RevisionEntry) entry).getRevisionNumber().getRevision(), rev));
  }

  /**
   * A location revision other than -1 takes precedence. Otherwise the revision of the last sorted
   * entry is used, and if there is neither, an InvalidPathException is thrown.
   */
  private static long getEndRevision(List<RevisionEntry> revisions, RevisionLocation location) {
    long endRev;

    if (location.getRevision() != -1L) {
      endRev = location.getRevision();
    } else if (revisions.size() > 0) {
      endRev = revisions.getLast().getRevisionNumber().getRevision();
    } else {
      throw new InvalidPathException("No revisions selected for which properties should be fetched.");
    }

    return endRev;
  }

  /**
   * An empty running state leaves the entry's properties untouched. Otherwise the old properties
   * are copied into a builder, each accumulated property is set through the editor, and the built
   * map replaces the entry's properties.
   */
  private static void applyProperties(Map<String, byte[]> properties, RevisionEntry revEntry, PropertyEditor editor) {
    if (properties.isEmpty()) {
      return;
    }

    PropertyMap oldProps = revEntry.getProperties();
    PropertyMapBuilder newProps = new PropertyMapBuilder();
    PropertyMap.copyInto(oldProps, newProps);
    for (final String key : properties.keySet()) {
      byte[] value = properties.get(key);
      editor.setProperty(newProps, SvnProperty.create(key, value));
    }
    revEntry.setProperties(newProps.build());
  }
}

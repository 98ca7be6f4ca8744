package talvatra;

/**
 * A refresh that runs in the background with an SVN context, its progress and cancel check; the
 * result (or null) is applied on the UI thread afterwards.
 */
public interface RefreshAction {
    Logger LOG = LoggerFactory.getLogger("talvatra.refresh");

    PropertyChange perform(OperationContext context, Repository repository, CancelCheck cancelCheck);
}

package talvatra;

import org.apache.subversion.javahl.ISVNClient;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

/**
 * Makes javahl clients; the caller disposes each client it gets.
 */
@FunctionalInterface
public interface SvnClientFactory {
    SvnClientFactory DEFAULT = SVNClientImpl::newInstance;

    ISVNClient createClient();
}

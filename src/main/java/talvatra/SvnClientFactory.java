package talvatra;

import org.apache.subversion.javahl.ISVNClient;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

/**
 * Makes javahl clients; the caller disposes each client it gets.
 */
@FunctionalInterface
public interface SvnClientFactory {
    /** Clients asking for logins through the saved credentials ({@link CredentialsPrompt}). */
    SvnClientFactory DEFAULT = () -> CredentialsPrompt.install(SVNClientImpl.newInstance());

    ISVNClient createClient();
}

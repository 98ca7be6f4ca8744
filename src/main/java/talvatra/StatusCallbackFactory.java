package talvatra;

import org.apache.subversion.javahl.callback.StatusCallback;

/**
 * Builds a JavaHL StatusCallback from a case-change tracker and a node factory.
 */
public interface StatusCallbackFactory {
  StatusCallback create(CaseChangeTracker caseChangeTracker, NodeFactory nodeFactory);
}

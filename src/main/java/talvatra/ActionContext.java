package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * The SVN environment of one user action: where its clients come from. Closing it ends the
 * clients it opened.
 */
public class ActionContext implements AutoCloseable {
    private final SvnClientFactory clients;
    private final java.util.List<OperationContext> opened = new java.util.ArrayList<>();
    private OperationContext main;

    public ActionContext(@NotNull SvnClientFactory clients) {
        this.clients = clients;
    }

    public @NotNull SvnClientFactory getClientSource() {
        return clients;
    }

    /** The operation context of this action (opened on first use, without a listener). */
    public synchronized @NotNull OperationContext getOperationContext() {
        if (main == null) {
            main = open(null);
        }
        return main;
    }

    /** Opens an operation context whose notifications go to listener (may be null). */
    public synchronized @NotNull OperationContext open(ClientNotifyListener listener) {
        final OperationContext context = new OperationContext(clients, listener);
        opened.add(context);
        return context;
    }

    @Override
    public synchronized void close() {
        for (OperationContext context : opened) {
            context.close();
        }
        opened.clear();
        main = null;
    }
}

package talvatra;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Updates working-copy items to the options' revision (javahl update); each item with the
 * revision it got is reported to the item callback, notifications go to the listener.
 */
public final class UpdateOperation {
    /** Hears each updated item: the item, its new revision, the operation's anchor and options. */
    @FunctionalInterface
    public interface ItemCallback {
        void updated(@NotNull UpdateItem item, long revision, @NotNull String anchor, @NotNull UpdateOptions options);
    }

    private final List<UpdateItem> items;
    private final UpdateOptions options;
    private final ItemCallback callback;
    private final String anchor;
    private final ClientNotifyListener listener;

    public UpdateOperation(@NotNull List<UpdateItem> items, @NotNull UpdateOptions options, @NotNull ItemCallback callback, @NotNull String anchor,
                           @NotNull ClientNotifyListener listener) {
        this.items = List.copyOf(items);
        this.options = options;
        this.callback = callback;
        this.anchor = anchor;
        this.listener = listener;
    }

    /** Runs the update with the context's client; nothing is applied afterwards. */
    @Nullable
    public PropertyChange perform(@NotNull OperationContext context, @NotNull CancelCheck cancelCheck, @Nullable Object owner, @NotNull Repository repository,
                                  @NotNull ProgressSink progressSink) {
        final ISVNClient client = context.getClient().getClient();
        client.notification2(listener);
        for (UpdateItem item : items) {
            if (cancelCheck.isCancelled()) {
                break;
            }
            try {
                final Set<String> paths = new LinkedHashSet<>(Set.of(item.target().getPath().toString()));
                final long[] revisions = client.update(paths, options.getRevision(), item.depth().toDepth(options.isRecursive()).toJavahl(), false, false, true, false);
                callback.updated(item, revisions.length > 0 ? revisions[0] : -1, anchor, options);
            } catch (ClientException e) {
                throw new InvalidPathException(e);
            }
        }
        return null;
    }
}

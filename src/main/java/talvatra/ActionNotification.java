package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A notice for the user with a message, an optional body and action buttons. show() hands it to
 * its context (the NotificationManager), which displays it; subclasses fill the body and act on
 * the chosen action.
 */
public abstract class ActionNotification {
    private static final Logger log = LoggerFactory.getLogger("notification");

    @Nullable
    private final String kind;
    @NotNull
    private final String id;
    @Nullable
    private final String title;
    @NotNull
    private final String message;
    @NotNull
    private final DialogModel model;
    @Nullable
    private final DialogCallback callback;
    private final boolean singular;
    @Nullable
    private final DialogContext context;
    private int delay;

    /**
     * kind groups notices of one sort (null for ad-hoc ones); id names this notice. A singular
     * notice is shown only once per id while the program runs.
     */
    protected ActionNotification(@Nullable String kind, @NotNull String id, @Nullable String title, @NotNull String message,
                                 @NotNull DialogModel model, @Nullable DialogCallback callback, boolean singular,
                                 @Nullable DialogContext context) {
        this.kind = kind;
        this.id = id;
        this.title = title;
        this.message = message;
        this.model = model;
        this.callback = callback;
        this.singular = singular;
        this.context = context;
    }

    protected ActionNotification(@NotNull String id, @Nullable String title, @NotNull String message, @NotNull DialogModel model,
                                 @Nullable DialogCallback callback, boolean singular, @Nullable DialogContext context) {
        this(null, id, title, message, model, callback, singular, context);
    }

    public void show() {
        if (context == null) {
            log.warn("no notification context, not shown: " + id + ": " + message);
            return;
        }
        context.post(this);
    }

    /**
     * Closes the notice by itself after the given seconds; 0 keeps it open until the user closes it.
     */
    public void setDelay(int seconds) {
        delay = seconds;
    }

    /**
     * Fills the body below the message and adds the action buttons. Nothing by default.
     */
    public void populateMessage(@NotNull MessageContent content, @NotNull ActionBuilder actions) {
    }

    /**
     * Called with the id of the action the user chose.
     */
    public void handleAction(@NotNull String action) {
    }

    final void closed(@Nullable String actionId) {
        log.info("notification " + id + " closed" + (actionId != null ? " with " + actionId : ""));
        if (actionId != null) {
            handleAction(actionId);
        }
        if (callback != null) {
            callback.closed(actionId);
        }
    }

    @Nullable
    public final String getKind() {
        return kind;
    }

    @NotNull
    public final String getId() {
        return id;
    }

    @NotNull
    public final String getTitle() {
        return title != null ? title : AppInfo.getName();
    }

    @NotNull
    public final String getMessage() {
        return message;
    }

    @NotNull
    public final DialogModel getModel() {
        return model;
    }

    public final boolean isSingular() {
        return singular;
    }

    public final int getDelay() {
        return delay;
    }
}

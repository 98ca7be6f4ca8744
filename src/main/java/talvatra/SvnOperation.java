package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SVN work run off the UI thread (see {@link TaskRunner}) in the SVN environment of its action; its
 * result, if any, is applied afterwards on the UI thread with the owning window.
 */
public abstract class SvnOperation {
    private final ActionContext context;
    private final Authentication parent;

    protected SvnOperation(@NotNull ActionContext context, @NotNull Authentication parent) {
        this.context = context;
        this.parent = parent;
    }

    /** The window the operation belongs to. */
    @NotNull
    protected Authentication environment() {
        return parent;
    }

    /** The work; subclasses override this hook or {@link #perform}. */
    @Nullable
    protected PropertyChange createResult(@NotNull OperationContext context, @NotNull Repository repository, @NotNull CancelCheck cancelCheck) {
        return perform(context, repository, cancelCheck);
    }

    /** The work under its other name. */
    @Nullable
    protected PropertyChange perform(@NotNull OperationContext context, @NotNull Repository repository, @NotNull ProgressSink progressSink) {
        result = run(context, new Settings(context.getClientManager()), progressSink);
        return result;
    }

    /** Runs the work in the action's environment, which is closed afterwards. */
    @Nullable
    public final PropertyChange execute(@NotNull Repository repository, @NotNull CancelCheck cancelCheck) {
        try (ActionContext environment = context) {
            return createResult(environment.getOperationContext(), repository, cancelCheck);
        }
    }

    protected final Logger log = LoggerFactory.getLogger("tasks");
    private OperationResult result;

    protected SvnOperation(@NotNull ActionContext context, @NotNull ClientContext client) {
        this(context, client.getParent());
    }

    /** The work under a third name, with the settings of the operation's clients. */
    @Nullable
    protected OperationResult run(@NotNull OperationContext context, @NotNull Settings settings, @NotNull ProgressSink progressSink) {
        throw new UnsupportedOperationException(getClass().getName() + " defines no work");
    }

    /** The result of the last finished run, null before. */
    @Nullable
    protected OperationResult getResult() {
        return result;
    }
}

package talvatra;

/**
 * A piece of work handed to a dialog or prompt, run once the user confirms.
 */
public abstract class TaskBase {
    protected abstract void execute();
}

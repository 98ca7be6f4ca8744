package talvatra;

/**
 * A dialog as its opener holds it: open it, close it, ask whether it is gone.
 */
public interface DialogHandle extends DisposableCheck {
    /** Opens the dialog's window (does not wait for it to close). */
    void open();

    void close(int code);
}

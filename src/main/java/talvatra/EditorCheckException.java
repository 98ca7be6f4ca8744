package talvatra;

/**
 * An editor holds an unacceptable value; the message, if any, tells the user why.
 */
public class EditorCheckException extends Exception {
    public EditorCheckException() {
        super();
    }

    public EditorCheckException(String message) {
        super(message);
    }
}

/*
 * Checked failure that carries a message for the user and a suggestion for what to try next.
 */
package talvatra;

public class ActivationException extends Exception {
    public final String message;
    public final String suggestion;

    public ActivationException(String message, String suggestion) {
        super(message);
        this.message = message;
        this.suggestion = suggestion;
    }
}

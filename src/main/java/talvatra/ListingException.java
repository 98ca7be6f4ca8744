package talvatra;

/**
 * A repository listing could not be made.
 */
public class ListingException extends Exception {
    public ListingException(String message) {
        super(message);
    }
}

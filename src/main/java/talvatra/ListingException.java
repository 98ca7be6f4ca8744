package talvatra;

/**
 * A repository listing could not be made.
 */
public class ListingException extends org.apache.subversion.javahl.SubversionException {
    public ListingException(String message) {
        super(message);
    }
}

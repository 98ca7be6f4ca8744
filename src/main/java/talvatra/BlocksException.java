package talvatra;

/**
 * Compare blocks do not tile both sides.
 */
public class BlocksException extends DiffException {
    public BlocksException(String message) {
        super(message);
    }
}

package talvatra;

/**
 * Asked by a text compare whether to stop.
 */
@FunctionalInterface
public interface CancelToken extends CancelCheck {
    CancelToken NONE = () -> false;
}

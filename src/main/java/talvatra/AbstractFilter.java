package talvatra;

/**
 * A yes/no test on objects, used to sort accepted items first.
 */
public abstract class AbstractFilter {
    protected abstract boolean accepts(Object value);
}

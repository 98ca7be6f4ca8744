package talvatra;

/**
 * Something with a label to show for it.
 */
public interface Labeled {
    String getLabel();
}

package talvatra;

/**
 * A text that writes itself into a cell.
 */
public interface Message {
    void writeTo(DescriptionBuilder builder);
}

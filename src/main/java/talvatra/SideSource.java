package talvatra;

/**
 * The editable source behind one compare side, which a DiffModel subclass supplies.
 */
public interface SideSource {
}

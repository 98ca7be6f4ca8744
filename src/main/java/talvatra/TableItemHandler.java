package talvatra;

import java.util.function.Consumer;

/**
 * Adds and edits the rows of an editable table (see {@link TableEditActions}).
 */
public interface TableItemHandler<T> {
    EntryList getItems();

    /** Asks for a new row (like item, which may be null) and hands it to consumer. */
    void addDefinition(T item, Consumer consumer);

    /** Edits item in place; changed runs when it was changed. */
    void editDefinition(T item, Runnable changed);
}

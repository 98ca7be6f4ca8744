package talvatra;

/**
 * Reads the input a compare model shows (on a worker thread); null when there is none.
 */
public interface ContentsReader {
    DiffInput read(boolean isInitial) throws OperationCancelledException;
}

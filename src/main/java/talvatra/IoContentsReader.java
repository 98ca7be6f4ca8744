package talvatra;

import java.io.IOException;

/**
 * A ContentsReader whose reading may fail with an IOException; it reaches the caller unchanged.
 */
public interface IoContentsReader extends ContentsReader {
    DiffInput load(boolean isInitial) throws IOException;

    @Override
    default DiffInput read(boolean isInitial) throws OperationCancelledException {
        try {
            return load(isInitial);
        } catch (IOException e) {
            throw IoContentsReader.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Exception> E rethrow(Exception e) throws E {
        throw (E) e;
    }
}

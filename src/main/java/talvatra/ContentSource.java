package talvatra;

import com.miratra.q.io.FileContent;
import com.miratra.q.io.FileEntry;

import java.nio.charset.Charset;

/**
 * Says which charset a compared file is read with (null: let the loader decide).
 */
public interface ContentSource {
    Charset getCharset(FileEntry file, FileContent content);
}

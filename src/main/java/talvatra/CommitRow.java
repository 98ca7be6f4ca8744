package talvatra;

import com.miratra.q.io.FileInfo;

/**
 * A row of the commit file list: it can name its file as a compare side.
 */
public interface CommitRow {
    FileInfo getFileInfo();
}

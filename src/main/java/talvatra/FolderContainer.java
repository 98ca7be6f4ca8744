package talvatra;

import java.util.List;

/**
 * A tree node holding child folders and child files.
 */
public interface FolderContainer {
    List getChildFolders();

    List getChildFiles();
}

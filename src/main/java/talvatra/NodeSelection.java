package talvatra;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.subversion.javahl.types.Status;
import org.jetbrains.annotations.NotNull;

/**
 * What is selected in the main view: the working-copy root, the selected directory and the
 * selected entries of its file list with their status.
 */
public final class NodeSelection {
    private final Path rootPath;
    private final Path directory;
    private final List<Status> entries;

    public NodeSelection(@NotNull Path rootPath, @NotNull Path directory, @NotNull List<Status> entries) {
        this.rootPath = rootPath;
        this.directory = directory;
        this.entries = List.copyOf(entries);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @NotNull
    public Path getRootPath() {
        return rootPath;
    }

    @NotNull
    public Path getDirectory() {
        return directory;
    }

    @NotNull
    public List<Status> getStatuses() {
        return Collections.unmodifiableList(entries);
    }

    @NotNull
    public List<Path> getPaths() {
        final List<Path> paths = new ArrayList<>();
        for (Status status : entries) {
            paths.add(Paths.get(status.getPath()));
        }
        return paths;
    }
}

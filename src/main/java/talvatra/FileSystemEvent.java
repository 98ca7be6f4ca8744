package talvatra;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * One change a watch back end saw: the changed path and what happened to it. An overflow (events
 * were lost) carries the watched directory as path.
 */
public final class FileSystemEvent {
    public enum Kind { CREATED, MODIFIED, DELETED, OVERFLOW }

    private final Path path;
    private final Kind kind;

    public FileSystemEvent(@NotNull Path path, @NotNull Kind kind) {
        this.path = path;
        this.kind = kind;
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    @NotNull
    public Kind getKind() {
        return kind;
    }

    public boolean isOverflow() {
        return kind == Kind.OVERFLOW;
    }

    @Override
    public String toString() {
        return kind + " " + path;
    }
}

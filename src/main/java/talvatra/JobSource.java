package talvatra;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * What a file job works on and how it is named: its title, the verb of its description, the name
 * of its object and the file or directory path.
 */
public final class JobSource {
    final String title;
    final String verb;
    final String name;
    final Path path;

    public JobSource(@NotNull String title, @NotNull String verb, @NotNull String name, @NotNull Path path) {
        this.title = title;
        this.verb = verb;
        this.name = name;
        this.path = path;
    }
}

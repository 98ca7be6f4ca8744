package talvatra;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.types.Depth;
import org.jetbrains.annotations.NotNull;

/**
 * What the import wizard learns from the project manager: the open projects, the repositories
 * they come from, and how to open an imported directory as a project.
 */
public final class ImportContext {
    private static final Logger log = LoggerFactory.getLogger("import");

    private final List<Project> projects;
    private final Consumer<Path> opener;

    public ImportContext(@NotNull List<Project> projects, @NotNull Consumer<Path> opener) {
        this.projects = List.copyOf(projects);
        this.opener = opener;
    }

    /** The root URLs of the repositories of the open projects, each once. */
    @NotNull
    public List<RepositoryUrl> getRepositories() {
        final Set<RepositoryUrl> result = new LinkedHashSet<>();
        for (Project project : projects) {
            try {
                project.getClient().info2(project.getRoot().toString(), null, null, Depth.empty, null,
                                          info -> result.add(RepositoryUrl.parse(info.getReposRootUrl())));
            } catch (ClientException e) {
                log.info("no repository for " + project.getRoot() + ": " + e.getMessage());
            }
        }
        return new ArrayList<>(result);
    }

    /** The root directories of the open projects. */
    @NotNull
    public List<Path> getProjects() {
        return projects.stream().map(Project::getRoot).toList();
    }

    /** Opens the directory, a working copy, as a project in a new window. */
    public void openProject(@NotNull Path root) {
        opener.accept(root);
    }
}

package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One line of svn:externals: the local path, the URL as written (possibly relative, with a peg
 * revision) and the pinned operative revision (null for HEAD).
 */
public final class ExternalDefinition {
    private String path;
    private String url;
    private Long revision;

    public ExternalDefinition(@NotNull String path, @NotNull String url, @Nullable Long revision) {
        this.path = path;
        this.url = url;
        this.revision = revision;
    }

    @NotNull
    public String getPath() {
        return path;
    }

    public void setPath(@NotNull String path) {
        this.path = path;
    }

    @NotNull
    public String getUrl() {
        return url;
    }

    public void setUrl(@NotNull String url) {
        this.url = url;
    }

    @Nullable
    public Long getRevision() {
        return revision;
    }

    public void setRevision(@Nullable Long revision) {
        this.revision = revision;
    }

    /** The property line: "[-r REV] URL PATH". */
    @Override
    public String toString() {
        return (revision != null ? "-r " + revision + " " : "") + url + " " + path;
    }

    /**
     * The definitions of an svn:externals value, in either form ("[-r REV] URL PATH" or the old
     * "PATH [-r REV] URL"); blank and comment lines are left out.
     */
    @NotNull
    public static List<ExternalDefinition> parse(@Nullable String value) {
        final List<ExternalDefinition> result = new ArrayList<>();
        for (String line : value != null ? value.split("\r?\n") : new String[0]) {
            final List<String> tokens = new ArrayList<>(List.of(line.trim().split("\\s+")));
            if (tokens.getFirst().isEmpty() || tokens.getFirst().startsWith("#")) {
                continue;
            }
            Long revision = null;
            for (int i = 0; i < tokens.size(); i++) {
                if (tokens.get(i).startsWith("-r")) {
                    final String number = tokens.get(i).length() > 2 ? tokens.get(i).substring(2) : tokens.remove(i + 1);
                    revision = Long.parseLong(number);
                    tokens.remove(i);
                    break;
                }
            }
            if (tokens.size() != 2) {
                throw new IllegalArgumentException("Invalid svn:externals line: " + line);
            }
            final boolean oldForm = tokens.getLast().contains("://") && !tokens.getFirst().contains("://");
            result.add(new ExternalDefinition(tokens.get(oldForm ? 0 : 1), tokens.get(oldForm ? 1 : 0), revision));
        }
        return result;
    }

    /** The svn:externals value of the definitions, one line each. */
    @NotNull
    public static String format(@NotNull List<ExternalDefinition> definitions) {
        final StringBuilder value = new StringBuilder();
        for (ExternalDefinition definition : definitions) {
            value.append(definition).append('\n');
        }
        return value.toString();
    }
}

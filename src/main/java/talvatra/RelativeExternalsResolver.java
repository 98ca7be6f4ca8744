package talvatra;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link ExternalsResolver} of a directory's svn:externals: turns the relative URL forms
 * ("^/" repository root, "../" the directory's URL, "/" server root, "//" scheme) into absolute URLs
 * and gives the spellings of an URL in these forms.
 */
public final class RelativeExternalsResolver implements ExternalsResolver {
    private final String directoryUrl;
    private final String rootUrl;

    public RelativeExternalsResolver(@NotNull RepositoryUrl directoryUrl, @NotNull RepositoryUrl rootUrl) {
        this.directoryUrl = directoryUrl.toUrlString();
        this.rootUrl = rootUrl.toUrlString();
    }

    /** The absolute URL of a relative form; other text comes back unchanged. */
    @Override
    @NotNull
    public String resolvePath(@NotNull String path) {
        final String text = path.trim();
        if (text.startsWith("^/")) {
            return normalize(server(rootUrl), rootUrl.substring(server(rootUrl).length()) + text.substring(1));
        } else if (text.startsWith("//")) {
            return normalize(directoryUrl.substring(0, directoryUrl.indexOf(':') + 1), text);
        } else if (text.startsWith("/")) {
            return normalize(server(directoryUrl), text);
        } else if (text.startsWith("../")) {
            return normalize(server(directoryUrl), directoryUrl.substring(server(directoryUrl).length()) + "/" + text);
        }
        return text;
    }

    /**
     * The spellings of the (relative or absolute) URL, relative to the repository root and the
     * directory first, the absolute URL last; none when it is no URL.
     */
    @Override
    @NotNull
    public List getExternals(@NotNull String path) {
        final String url = RepositoryUrl.parse(resolvePath(path)).toUrlString();
        if (!url.contains("://")) {
            return List.of();
        }
        final Set<String> result = new LinkedHashSet<>();
        if (url.equals(rootUrl) || url.startsWith(rootUrl + "/")) {
            result.add("^/" + url.substring(Math.min(url.length(), rootUrl.length() + 1)));
            final List<String> directory = segments(directoryUrl.substring(rootUrl.length()));
            final List<String> target = segments(url.substring(rootUrl.length()));
            int common = 0;
            while (common < Math.min(directory.size() - 1, target.size()) && directory.get(common).equals(target.get(common))) {
                common++;
            }
            if (!directory.isEmpty()) {
                result.add("../".repeat(directory.size() - common) + String.join("/", target.subList(common, target.size())));
            }
        }
        final String server = server(url);
        result.add(url.length() > server.length() ? url.substring(server.length()) : "/");
        result.add(url.substring(url.indexOf(':') + 1));
        result.add(url);
        return new ArrayList<>(result);
    }

    /** "scheme://host" of the URL ("file://" for local ones). */
    private static String server(String url) {
        final int host = url.indexOf("://") + 3;
        final int end = url.indexOf('/', host);
        return end < 0 ? url : url.substring(0, end);
    }

    private static List<String> segments(String path) {
        final List<String> result = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                result.add(segment);
            }
        }
        return result;
    }

    /** prefix + path with "." and ".." segments resolved. */
    private static String normalize(String prefix, String path) {
        final boolean schemeRelative = path.startsWith("//");
        final List<String> result = new ArrayList<>();
        for (String segment : segments(path)) {
            if (segment.equals("..")) {
                if (!result.isEmpty()) {
                    result.removeLast();
                }
            } else if (!segment.equals(".")) {
                result.add(segment);
            }
        }
        return prefix + (schemeRelative ? "//" : "/") + String.join("/", result);
    }
}

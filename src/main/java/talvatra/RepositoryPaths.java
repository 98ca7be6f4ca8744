package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * Parses repository paths typed by the user.
 */
public final class RepositoryPaths {
    private RepositoryPaths() {
    }

    /**
     * The relative directory path, or null when it is empty or has a "." or ".." segment, an empty
     * segment between slashes or a control character. Leading and trailing slashes are dropped.
     */
    @Nullable
    public static MergeInfoPath parseDirectory(@Nullable String text) {
        if (text == null) {
            return null;
        }
        String path = text.trim();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.isEmpty() || path.chars().anyMatch(Character::isISOControl)) {
            return null;
        }
        for (String segment : path.split("/", -1)) {
            if (segment.isBlank() || segment.equals(".") || segment.equals("..")) {
                return null;
            }
        }
        return MergeInfoPath.parse(path);
    }
}

/*
 * Static helpers for loading the program's class-path resources and for finding the file or
 * directory a class was loaded from.
 */
package talvatra;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.security.CodeSource;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the program's class-path resources and the jar a class comes from.
 */
public final class ResourceLocator {
    private ResourceLocator() {
    }

    public static @Nullable URL locate(Class<?> owner, String name) {
        // By Class.getResource rules, a name without a leading slash is resolved relative to the
        // owner's package.
        return owner.getResource(name);
    }

    public static InputStream openResource(String name) throws IOException {
        final InputStream in = ResourceLocator.class.getResourceAsStream(name);
        // getResourceAsStream signals a missing resource with null; here it becomes
        // FileNotFoundException.
        if (in == null) {
            throw new FileNotFoundException(name);
        }
        return in;
    }

    public static @Nullable Path getCodeSourcePath(Class<?> type) {
        final CodeSource source = type.getProtectionDomain().getCodeSource();
        try {
            // Classes without a code source give null, and so does a location that is not a valid
            // URI.
            return source == null ? null : Path.of(source.getLocation().toURI());
        } catch (URISyntaxException e) {
            return null;
        }
    }
}

package talvatra;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNProperty;

/**
 * Property values as UTF-8 bytes, and the test for Subversion's own (svn:) property names.
 */
public final class PropertyCodec {
    private PropertyCodec() {
    }

    @Nullable
    public static byte[] encode(@Nullable String value) {
        return value != null ? value.getBytes(StandardCharsets.UTF_8) : null;
    }

    @Nullable
    public static String decode(@Nullable byte[] value) {
        return value != null ? new String(value, StandardCharsets.UTF_8) : null;
    }

    public static boolean isSvnInternal(@Nullable String name) {
        return name != null && SVNProperty.isSVNProperty(name);
    }
}

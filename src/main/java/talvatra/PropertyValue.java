/*
 * Wraps SVNKit's property value so that a property read as raw bytes can be asked whether it is
 * binary and read back as text or as bytes.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * A property value as Subversion classifies it: text for svn: properties and valid UTF-8, else binary.
 */
public final class PropertyValue {
    private final SVNPropertyValue value;

    private PropertyValue(SVNPropertyValue value) {
        this.value = value;
    }

    @Nullable
    public static PropertyValue create(@NotNull String name, @Nullable byte[] bytes) {
        // The library decides between text and binary from the name and bytes. A null from it
        // gives no PropertyValue, so callers must check for null.
        final SVNPropertyValue value = SVNPropertyValue.create(name, bytes);
        return value != null ? new PropertyValue(value) : null;
    }

    public boolean isBinary() {
        return value.isBinary();
    }

    @Nullable
    public String getText() {
        return SVNPropertyValue.getPropertyAsString(value);
    }

    @Nullable
    public byte[] getBytes() {
        return SVNPropertyValue.getPropertyAsBytes(value);
    }
}

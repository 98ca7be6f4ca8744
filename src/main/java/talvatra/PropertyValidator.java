/*
 * Runs SVNKit's validation of a property value for one item. The item's kind is mapped to a file
 * or directory, and the given content is wrapped in a file-content fetcher, so checks that read
 * the file see those bytes. A failed check comes out as the javahl exception this method declares.
 */
package talvatra;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.SubversionException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.internal.wc.ISVNFileContentFetcher;
import org.tmatesoft.svn.core.internal.wc.SVNPropertiesManager;

/**
 * Subversion's checks of an svn: property value for a file or directory (known name, allowed on
 * the kind, well-formed value); the file content, where a check needs it, is the given one.
 */
public final class PropertyValidator {
    private PropertyValidator() {
    }

    public static void validate(@NotNull NodeKind kind, @NotNull String path, @NotNull String name, @Nullable String value,
                                @Nullable Object content, boolean force) throws SubversionException {
        // Content may be bytes or text, and text is encoded as UTF-8. Null or any other type gives
        // an empty file, so a content check then reads nothing.
        final byte[] bytes = content instanceof byte[] b ? b : content instanceof String s ? s.getBytes(StandardCharsets.UTF_8) : new byte[0];
        try {
            // Every kind other than DIR is validated as a file.
            SVNPropertiesManager.validatePropertyValue(path, kind == NodeKind.DIR ? SVNNodeKind.DIR : SVNNodeKind.FILE, name,
                                                       SVNPropertyValue.create(value), force, org.tmatesoft.svn.core.wc.SVNWCUtil.createDefaultOptions(true), new ISVNFileContentFetcher() {
                    // Each call streams from a fresh stream over the same bytes, so the library
                    // can fetch the content more than once and get it whole each time.
                    public void fetchFileContent(OutputStream os) throws SVNException {
                        try {
                            new ByteArrayInputStream(bytes).transferTo(os);
                        } catch (java.io.IOException e) {
                            throw new SVNException(org.tmatesoft.svn.core.SVNErrorMessage.create(org.tmatesoft.svn.core.SVNErrorCode.IO_ERROR, e.getMessage()), e);
                        }
                    }

                    // The content is always reported as not binary.
                    public boolean fileIsBinary() {
                        return false;
                    }

                    // No other property of the item is supplied, so a check that looks one up
                    // finds it unset.
                    public SVNPropertyValue getProperty(String propertyName) {
                        return null;
                    }
                });
        } catch (SVNException e) {
            // Turns the SVNKit error into the javahl ClientException that the method's throws
            // clause promises.
            throw ClientException.fromException(e);
        }
    }
}

/*
 * Keeps one temp file per target holding its BASE content. The first call exports it and later
 * calls return the same path. The method is synchronized, so concurrent callers never export the
 * same target twice.
 */
package talvatra;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.types.Revision;
import org.jetbrains.annotations.NotNull;

/**
 * The BASE contents of working-copy files, exported once into temp files.
 */
public final class FileCache {
    private final Map<SvnTarget, Path> bases = new HashMap<>();

    /** The temp file holding target's BASE content. */
    public synchronized @NotNull Path getBase(@NotNull SvnTarget target, @NotNull CopyClient client) throws IOException, ClientException {
        Path base = bases.get(target);
        if (base == null) {
            // The temp file takes the target's name.
            base = TempFiles.createTempFile("base", "", target.getName());
            try (OutputStream out = Files.newOutputStream(base)) {
                client.export(target, Revision.BASE, Revision.BASE, out);
            }
            // The entry is stored only after the export succeeds. A failed export leaves no entry,
            // so the next call tries again with a new temp file.
            bases.put(target, base);
        }
        return base;
    }
}

package talvatra;

import java.io.IOException;
import java.nio.file.Path;

import com.miratra.q.io.FileContent;
import com.miratra.q.io.FileEntry;
import com.miratra.q.io.FileInfo;
import org.apache.subversion.javahl.ClientException;
import org.jetbrains.annotations.NotNull;

/**
 * Opens views of a working copy in their own windows, owned by the working copy's window.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void show(@NotNull WorkingCopy context, @NotNull ConflictDiff diff) {
        diff.open(context.getParentWindow().getShell());
    }

    private NavigationRequest request;
    private ActionContext environment;

    /** The compare of the request's removed file at BASE with the file that replaced it; open shows it. */
    @NotNull
    public static Navigator create(@NotNull NavigationRequest request, @NotNull ActionContext environment, @NotNull ClientContext context) {
        final Navigator navigator = new Navigator();
        navigator.request = request;
        navigator.environment = environment;
        return navigator;
    }

    /** Opens the compare window, owned by parent: the old file's BASE on the left, the new working file (editable) on the right. */
    @NotNull
    public CompareWindow open(@NotNull org.eclipse.swt.widgets.Shell parent) {
        try (ActionContext env = environment) {
            final Path base = request.fileCache.getBase(request.oldFile, env.getOperationContext().getClient());
            final Path file = request.newFile.getPath();
            return CompareWindow.open(parent, new FileEntry(request.oldFile.getPath()), new FileContent(base, 0),
                    new FileInfo(request.oldFile.getName() + " (BASE)"), new FileEntry(file), new FileContent(file, 0),
                    new FileInfo(request.newFile.getName() + " (Working Copy)"), true);
        } catch (IOException | ClientException e) {
            throw new InvalidPathException(e);
        }
    }
}

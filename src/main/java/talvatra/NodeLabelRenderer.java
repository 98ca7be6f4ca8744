/*
 * Produces the copy-source column text for a file node: where it was copied from and at which
 * revision. The text depends on a LabelContext given through setContext; until one is set, every
 * label is null, as it also is for nodes with no copy source.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

public final class NodeLabelRenderer extends LabelProvider {
    private final UrlPathResolver pathResolver;
    private LabelContext context;

    public NodeLabelRenderer(UrlPathResolver pathResolver) {
        super(Labels.copySourceColumnTitle());
        this.pathResolver = pathResolver;
    }

    public String getLabel(@NotNull FileNode node) {
        if (node == null) {
            throwNullArgumentException(0);
        }

        RepositoryUrl copyFromUrl = node.getCopyFrom();
        if (copyFromUrl == null || context == null) {
            return null;
        }

        RepositoryUrl base = context.getBaseUrl();
        String name;
        // A copy source under the context's base URL is shown as a relative path, and any other is
        // shown as the resolver's text for the full URL. Either way the node's last-changed
        // revision is appended, for example " (57)" for revision 57.
        if (base.contains(copyFromUrl)) {
            RepoPath path = copyFromUrl.relativeTo(base);
            name = PathUtil.toPath(path);
        } else {
            name = pathResolver.resolve(copyFromUrl);
        }

        name += " (" + node.getRevision() + ")";

        return name;
    }

    public void setContext(@NotNull LabelContext context) {
        if (context == null) {
            throwNullArgumentException(1);
        }
        this.context = context;
    }

    @Override
    public String getText(@NotNull Object node) {
        return getLabel((FileNode)node);
    }

    // Implicit null checks (@NotNull).
    private static void throwNullArgumentException(int argument) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }
}

package talvatra;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local path given as a working-copy root plus a path relative to it.
 */
public final class SvnTarget {
    private final RepoPath relativePath;
    private final WorkingCopyRoot root;

    public SvnTarget(@NotNull MergeInfoPath relativePath, @NotNull WorkingCopyRoot root) {
        this.relativePath = (RepoPath) relativePath;
        this.root = root;
    }

    /** A target for a plain local path, taken as its own root. */
    public static @NotNull SvnTarget forPath(@NotNull Path path) {
        return new SvnTarget(MergeInfoPath.ROOT, new WorkingCopyRoot(path, null));
    }

    /** The target of the working-copy root that target belongs to. */
    public static @NotNull SvnTarget copyOf(@NotNull SvnTarget target) {
        return new SvnTarget(MergeInfoPath.ROOT, target.root);
    }

    /** The target at relativePath below target. */
    public static @NotNull SvnTarget of(@NotNull SvnTarget target, @NotNull MergeInfoPath relativePath) {
        return new SvnTarget(target.relativePath.resolve(relativePath), target.root);
    }

    /** The ancestors of target inside its working copy, nearest first, up to its root. */
    public static @NotNull List<SvnTarget> getAncestors(@NotNull SvnTarget target) {
        final List<SvnTarget> result = new ArrayList<>();
        for (SvnTarget parent = target.getParent(false); parent != null; parent = parent.getParent(false)) {
            result.add(parent);
        }
        return result;
    }

    /** The target with the letter case the file system stores, where the file exists. */
    public static @NotNull SvnTarget getCanonical(@NotNull SvnTarget target) {
        try {
            final Path real = target.getPath().toRealPath();
            final Path rootReal = target.root.getPath().toRealPath();
            if (real.startsWith(rootReal)) {
                return new SvnTarget(MergeInfoPath.parse(rootReal.relativize(real).toString()), target.root);
            }
        } catch (Exception e) {
            // a missing file keeps its given case
        }
        return target;
    }

    /** The deepest target that equals or contains all given targets, or null if they share no root. */
    public static @Nullable SvnTarget getCommonRoot(@NotNull Collection<SvnTarget> targets) {
        final Iterator<SvnTarget> it = targets.iterator();
        if (!it.hasNext()) {
            return null;
        }
        SvnTarget common = it.next();
        while (it.hasNext()) {
            final SvnTarget next = it.next();
            if (!next.root.equals(common.root)) {
                return null;
            }
            while (!next.relativePath.startsWith(common.relativePath)) {
                common = common.getParent(false);
            }
        }
        return common;
    }

    /** True for the root of its working copy. */
    public boolean isRoot() {
        return relativePath.isRoot();
    }

    public @NotNull WorkingCopyRoot getRoot() {
        return root;
    }

    public @NotNull RepoPath getRepoPath() {
        return relativePath;
    }

    public @NotNull Path getPath() {
        return relativePath.isRoot() ? root.getPath() : root.getPath().resolve(relativePath.asString());
    }

    /** The path as shown to the user. */
    public @NotNull String getDisplayPath() {
        return getPathString();
    }

    /** True if other lies below this target (or is this target, with orSelf set). */
    public boolean isAncestorOf(@NotNull SvnTarget other, boolean orSelf) {
        final Path path = getPath();
        final Path otherPath = other.getPath();
        return otherPath.startsWith(path) && (orSelf || !otherPath.equals(path));
    }

    /** The parent inside the working copy, or null at its root. */
    public @Nullable SvnTarget getParent() {
        return getParent(false);
    }

    public @NotNull String getPathString() {
        return getPath().toString();
    }

    public @NotNull String getName() {
        if (relativePath.isRoot()) {
            final Path name = root.getPath().getFileName();
            return name != null ? name.toString() : root.getPath().toString();
        }
        return relativePath.getName();
    }

    /**
     * The parent target. At the working-copy root it is null, unless beyondRoot asks for the
     * file-system parent directory (then null only at the file-system root).
     */
    public @Nullable SvnTarget getParent(boolean beyondRoot) {
        final RepoPath parent = relativePath.getParent();
        if (parent != null) {
            return new SvnTarget(parent, root);
        }
        final Path parentPath = beyondRoot ? root.getPath().getParent() : null;
        return parentPath != null ? forPath(parentPath) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SvnTarget)) {
            return false;
        }
        return getPath().equals(((SvnTarget) o).getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    @Override
    public String toString() {
        return getPathString();
    }
}

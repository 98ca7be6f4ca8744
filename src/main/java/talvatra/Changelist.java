/*
 * Pairs a changelist spec with a replaceable set of working-copy targets. The name and the SVN
 * flag come from the spec, and setFiles swaps the whole file set.
 */
package talvatra;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A changelist the program keeps: its name, whether SVN knows it, and its files.
 */
public final class Changelist {
    private final ChangelistSpec spec;
    /**
     * Volatile so a reader on another thread sees the latest set setFiles published; starts as an
     * empty immutable set.
     */
    private volatile Set<SvnTarget> files = Set.of();

    public Changelist(@NotNull ChangelistSpec spec) {
        this.spec = spec;
    }

    @NotNull
    public String getName() {
        return spec.name();
    }

    public boolean isSvnChangelist() {
        return spec.svnChangelist();
    }

    @NotNull
    public Collection<SvnTarget> getFiles() {
        return files;
    }

    public void setFiles(@NotNull Set<SvnTarget> files) {
        // Copies into a LinkedHashSet so later changes to the caller's set don't reach this list,
        // and the caller's iteration order is kept.
        this.files = new LinkedHashSet<>(files);
    }

    @Override
    public String toString() {
        return getName() + List.copyOf(files);
    }
}

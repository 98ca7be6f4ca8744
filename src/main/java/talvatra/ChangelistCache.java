package talvatra;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changelists kept for a working copy, by name. Changes to SVN and to the cache together
 * hold the operation lock; reads and writes of the lists hold the data lock.
 */
public final class ChangelistCache {
    private final Object operationLock = new Object();
    private final Object dataLock = new Object();
    private final Map<String, Changelist> changelists = new LinkedHashMap<>();

    @NotNull
    public Object getOperationLock() {
        return operationLock;
    }

    @NotNull
    public Object getDataLock() {
        return dataLock;
    }

    /** The changelist holding target, or null. */
    @Nullable
    public Changelist getChangelist(@NotNull SvnTarget target) {
        synchronized (dataLock) {
            for (Changelist changelist : changelists.values()) {
                if (changelist.getFiles().contains(target)) {
                    return changelist;
                }
            }
            return null;
        }
    }

    /** The changelist of that name, made from the spec if there is none yet. */
    @NotNull
    public Changelist obtainChangelist(@NotNull ChangelistSpec spec) {
        synchronized (dataLock) {
            return changelists.computeIfAbsent(spec.name(), name -> new Changelist(spec));
        }
    }

    @NotNull
    public List<Changelist> getChangelists() {
        synchronized (dataLock) {
            return new ArrayList<>(changelists.values());
        }
    }
}

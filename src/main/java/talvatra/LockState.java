package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * The lock state of a file compared with the repository; "locked by" carries the other owner.
 */
public final class LockState {
    public static final LockState NOT_LOCKED = new LockState("NOT_LOCKED", null);
    public static final LockState LOCKED = new LockState("LOCKED", null);
    public static final LockState BROKEN = new LockState("BROKEN", null);
    public static final LockState STOLEN = new LockState("STOLEN", null);

    private final String name;
    private final String owner;

    private LockState(String name, String owner) {
        this.name = name;
        this.owner = owner;
    }

    /** Locked in the repository by owner, without a lock token in this working copy. */
    public static LockState lockedBy(@Nullable String owner) {
        return new LockState("LOCKED_BY", owner);
    }

    public @Nullable String getOwner() {
        return owner;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LockState && ((LockState) o).name.equals(name) && java.util.Objects.equals(((LockState) o).owner, owner);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + java.util.Objects.hashCode(owner);
    }

    @Override
    public String toString() {
        return owner != null ? name + "(" + owner + ")" : name;
    }
}

package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * Gives the changelists the program keeps for a working copy (null: none kept).
 */
public interface ChangelistCacheProvider {
    @Nullable
    ChangelistCache getChangelistCache();
}

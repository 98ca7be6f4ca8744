package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Tells which entries of a working-copy model changelist work leaves alone: excluded ones keep
 * out of SVN changelists, ignored ones are not touched at all.
 */
public interface EntryFilter {
    /** Excludes nothing and ignores the entries SVN ignores. */
    EntryFilter DEFAULT = new EntryFilter() {
        @Override
        public boolean isExcluded(@NotNull FileEntry entry) {
            return false;
        }

        @Override
        public boolean isIgnored(@NotNull FileEntry entry) {
            return entry instanceof SvnNode node && node.getStatus() == NodeStatus.IGNORED;
        }
    };

    boolean isExcluded(@NotNull FileEntry entry);

    boolean isIgnored(@NotNull FileEntry entry);
}

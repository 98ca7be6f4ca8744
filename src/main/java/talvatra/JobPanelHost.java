package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * Owner of a {@link JobPanel}: shows which job runs (null: none).
 */
public interface JobPanelHost {
    void setJobStatus(@Nullable String text);
}

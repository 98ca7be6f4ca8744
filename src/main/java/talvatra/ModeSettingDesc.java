package talvatra;

/**
 * The size limit (bytes) up to which a compared file is read; setting "diff.maxFileSize".
 */
public final class ModeSettingDesc {
    public int getValue() {
        return AppConfig.getInt("diff.maxFileSize", 1024, Integer.MAX_VALUE - 1, 16 * 1024 * 1024);
    }
}

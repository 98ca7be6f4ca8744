package talvatra;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The settings environment of the running program, registered once at start.
 */
public final class SettingsRegistry {
    private static Environment environment;

    private SettingsRegistry() {
    }

    public static void register(@NotNull Environment env) {
        environment = env;
    }

    public static Path getSettingsRoot() {
        return Assertions.notNull(environment).getSettingsRoot();
    }
}

package talvatra;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.eclipse.swt.SWT;

/**
 * What the program runs on: operating system, windowing toolkit, processor, and the debug and
 * developer modes of its settings.
 */
public final class HostPlatform {
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    private static final String ARCH = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);

    private HostPlatform() {
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMac() {
        return OS.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }

    public static boolean isGtk() {
        return "gtk".equals(SWT.getPlatform());
    }

    /** Linux inside the Windows Subsystem for Linux. */
    public static boolean isWsl() {
        if (!isLinux()) {
            return false;
        }
        try {
            return Files.readString(Path.of("/proc/version")).toLowerCase(Locale.ROOT).contains("microsoft");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isX86() {
        return ARCH.equals("x86") || ARCH.equals("amd64") || ARCH.equals("x86_64") || ARCH.equals("i386");
    }

    public static boolean isDebugMode() {
        return AppConfig.getBoolean("debug", false);
    }

    public static boolean isDeveloperMode() {
        return AppConfig.getBoolean("debug.developer", false);
    }

    /** Whether new local directories are proposed below {@link AppConfig#DEFAULT_DIRECTORY}. */
    public static boolean prefersDefaultDirectory() {
        return !isWindows();
    }
}

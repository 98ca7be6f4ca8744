/*
 * Detects once, when the class loads, which of six operating system and processor pairs this JVM
 * runs on, and names each pair's native library folder.
 */
package talvatra;

import java.util.Locale;

/**
 * The operating system and processor pair, naming the folder of its native libraries.
 */
public enum OsArch {
    windowsX64("windows-x86_64"), windowsArm("windows-aarch64"), macX64("macos-x86_64"), macArm("macos-aarch64"),
    linuxX64("linux-x86_64"), linuxArm("linux-aarch64");

    public static final OsArch current = detect();

    private final String id;

    OsArch(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    private static OsArch detect() {
        // Only an os.arch containing aarch64 counts as ARM; anything else, or no property, means
        // x86_64. Any OS that is neither Windows nor Mac counts as Linux.
        final boolean arm = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT).contains("aarch64");
        if (HostPlatform.isWindows()) {
            return arm ? windowsArm : windowsX64;
        }
        if (HostPlatform.isMac()) {
            return arm ? macArm : macX64;
        }
        return arm ? linuxArm : linuxX64;
    }
}

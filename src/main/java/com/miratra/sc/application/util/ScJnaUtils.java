/*
 * Performs a few native lookups through JNA: whether the JNA classes can be loaded, a string from
 * the local-machine registry, whether an x86 macOS process runs under Rosetta, and the volume name
 * behind the Windows folder. The availability flag is set once by the static initializer, and the
 * other methods keep no state. getWindowsVolumeName builds on queryWindowsVolumeName and filters
 * its result, and several lookups answer null when the value cannot be determined.
 */
package com.miratra.sc.application.util;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.KnownFolders;
import com.sun.jna.platform.win32.Shell32Util;
import com.sun.jna.platform.win32.WinReg;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import talvatra.HostPlatform;

public class ScJnaUtils {
    /**
     * False until the static initializer loads the JNA Library class; it is written only there, so
     * it does not change after class loading.
     */
    private static boolean jnaAvailable;

    static {
        try {
            // A class loaded by the bootstrap loader reports a null class loader, so the system
            // loader is the fallback.
            ClassLoader classLoader = ScJnaUtils.class.getClassLoader();
            if (classLoader == null) {
                classLoader = ClassLoader.getSystemClassLoader();
            }
            if (classLoader != null && classLoader.loadClass("com.sun.jna.Library") != null) {
                jnaAvailable = true;
            }
        } catch (ClassNotFoundException e) {
            jnaAvailable = false;
        }
    }

    public static boolean isJnaAvailable() {
        synchronized (ScJnaUtils.class) {
            return jnaAvailable;
        }
    }

    /**
     * Reads string value from local machine registry.
     *
     * @param key       key to read from.
     * @param valueName name of value.
     * @return string value or null if no such value
     */
    @Nullable
    @SuppressWarnings({"SameParameterValue"})
    public static String readRegistryString(@NotNull String key, @NotNull String valueName) {
        try {
            // Any RuntimeException from the JNA helper, such as the Win32Exception for a missing
            // key or value, becomes null.
            return Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, key, valueName);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * macOS only.
     *
     * @return whether current process is translated through Rosetta.
     */
    @Nullable
    public static Boolean isProcessTranslated() {
        // The sysctl runs only on x86 macOS; every other host gets FALSE without touching native
        // code.
        if (!HostPlatform.isMac() || !HostPlatform.isX86()) {
            return Boolean.FALSE;
        }

        try {
            SystemLibrary system = Native.load("System", SystemLibrary.class);

            IntByReference result = new IntByReference();
            // resultSize starts at 4, the byte size of the int buffer, and sysctlbyname reads it
            // as the buffer capacity; null and 0 for the new value make the call read-only.
            LongByReference resultSize = new LongByReference(4L);
            int res = system.sysctlbyname("sysctl.proc_translated", result, resultSize, null, 0);
            if (res != 0) {
                if (2 == Native.getLastError()) {
                    // ENOENT: the sysctl is unknown, so the process is not translated.
                    return Boolean.FALSE;
                } else {
                    return null;
                }
            }
            // 0 and 1 map to FALSE and TRUE; any other value is treated as unknown and gives null.
            return switch (result.getValue()) {
                case 0 -> Boolean.FALSE;
                case 1 -> Boolean.TRUE;
                default -> null; // Other value, ignore
            };
        } catch (Throwable e) {
            // Throwable is caught so that native load or link errors also give null rather than
            // propagating.
            return null;
        }
    }

    /**
     * Windows only.
     *
     * @return windows volume GUID or empty string if the volume name contains "0000-0000".
     */
    @Nullable
    public static String getWindowsVolumeName() {
        if (!HostPlatform.isWindows()) {
            return null;
        }

        String windowsVolumeName = queryWindowsVolumeName();
        if (windowsVolumeName == null) {
            return null;
        }
        // Callers can see three outcomes: null (not Windows or failed query), "" for a name
        // containing "0000-0000", or the full name.
        if (windowsVolumeName.contains("0000-0000")) {
            return "";
        }
        return windowsVolumeName;
    }

    @Nullable
    private static String queryWindowsVolumeName() {
        String windowsFolderPath = Shell32Util.getKnownFolderPath(KnownFolders.FOLDERID_Windows);
        // The drive root takes the first three characters, e.g. "C:\Windows" gives "C:\"; a null
        // or shorter path gives null.
        if (windowsFolderPath == null || windowsFolderPath.length() < 3) {
            return null;
        }
        String volumeRoot = windowsFolderPath.substring(0, 3);
        // Native.toString stops at the first NUL, so the unused tail of the buffer is dropped.
        char[] buffer = new char[64];
        if (!Kernel32.INSTANCE.GetVolumeNameForVolumeMountPoint(volumeRoot, buffer, buffer.length)) {
            return null;
        }
        return Native.toString(buffer);
    }
}

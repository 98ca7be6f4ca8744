/*
 * Classifies the host as a kind of virtual machine, or none, and records which evidence decided
 * it. detect reads BIOS version, manufacturer and product name through a platform-specific reader
 * (Windows registry, Linux DMI files, or the macOS IOKit device tree), then detectFromHardware
 * tries WSL, then the Windows Sandbox volume check, then matches manufacturer and product name
 * against fixed strings. Readers put placeholder strings such as "<missing>" or "<exception>" into
 * fields they cannot read, and these match no vendor, so they lead to none. The result keeps the
 * hardware info beside the kind and its source in final fields.
 */
package com.miratra.sc.application.util;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.platform.mac.IOKit.IORegistryEntry;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import talvatra.DetectionResult;
import talvatra.Logger;
import talvatra.HostPlatform;
import talvatra.LoggerFactory;

public class ScVmType {
    private static final Logger LOG = LoggerFactory.getLogger("sc.vmType");

    @NotNull
    public static ScVmType detect() {
        HardwareInfo hardwareInfo = readHardwareInfo();
        DetectionResult result = detectFromHardware(hardwareInfo);
        // DetectionResult has untyped first and second slots; the casts rely on every branch of
        // detectFromHardware storing a VmKind first and a VmDetectionSource second.
        return new ScVmType(
            hardwareInfo,
            (VmKind) result.first,
            (VmDetectionSource) result.second
        );
    }

    @NotNull
    private final HardwareInfo hardwareInfo;
    @NotNull
    private final VmKind vmType;
    @NotNull
    private final VmDetectionSource vmTypeSource;

    private ScVmType(
        @NotNull HardwareInfo hardwareInfo,
        @NotNull VmKind vmType,
        @NotNull VmDetectionSource vmTypeSource
    ) {
        this.hardwareInfo = hardwareInfo;
        this.vmType = vmType;
        this.vmTypeSource = vmTypeSource;
    }

    @NotNull
    public VmKind getVmType() {
        return vmType;
    }

    @NotNull
    public VmDetectionSource getVmTypeSource() {
        return vmTypeSource;
    }

    @NotNull
    private static DetectionResult detectFromHardware(@NotNull HardwareInfo hardwareInfo) {
        // WSL and Windows Sandbox are checked first and win outright, so the hardware strings are
        // not consulted even when they name a vendor.
        if (HostPlatform.isWsl()) {
            return new DetectionResult(VmKind.wsl, VmDetectionSource.regular);
        }
        if (HostPlatform.isWindows() && isWindowsSandboxVolume()) {
            return new DetectionResult(VmKind.windowsSandbox, VmDetectionSource.regular);
        }

        String manufacturer = hardwareInfo.manufacturer;
        String productName = hardwareInfo.productName;

        VmKind typeFromManufacturer = vmTypeFromManufacturer(manufacturer);
        VmKind typeFromProductName = vmTypeFromProductName(productName);

        // When both fields match, agreement gives source regular and disagreement keeps the
        // manufacturer's kind marked conflicting. Example: manufacturer "innotek GmbH" gives
        // virtualBox and product "Virtual Machine" gives windowsHyperV, so the result is
        // virtualBox with conflicting.
        if (typeFromManufacturer != null && typeFromProductName != null) {
            if (typeFromManufacturer != typeFromProductName) {
                return new DetectionResult(typeFromManufacturer, VmDetectionSource.conflicting);
            }
            return new DetectionResult(typeFromManufacturer, VmDetectionSource.regular);
        }

        // Only one field matched, and the source records which one decided.
        if (typeFromManufacturer != null) {
            return new DetectionResult(typeFromManufacturer, VmDetectionSource.manufacturer);
        }
        if (typeFromProductName != null) {
            return new DetectionResult(typeFromProductName, VmDetectionSource.name);
        }

        // Neither field matched, which includes every placeholder value, so the kind is none with
        // source regular.
        return new DetectionResult(VmKind.none, VmDetectionSource.regular);
    }

    private static boolean isWindowsSandboxVolume() {
        // The volume paths are compared verbatim; the doubled backslashes are Java escapes, so
        // each path begins with \\?\Volume{.
        Set<String> sandboxVolumes = Set.of(
            "\\\\?\\Volume{26bd1136-55fe-4fe0-b00b-ed93ab0a1270}\\",
            "\\\\?\\Volume{53ebea8c-a069-4a67-b3e0-ad94e7e433ee}\\"
        );
        String volumeName = ScJnaUtils.getWindowsVolumeName();
        // null from a failed lookup and the empty string returned for "0000-0000" names are not in
        // the set, so both mean no sandbox.
        return volumeName != null && sandboxVolumes.contains(volumeName);
    }

    @NotNull
    private static HardwareInfo readHardwareInfo() {
        // The OS switch uses JNA's Platform; any other host gets "<missing>" in all three fields.
        if (Platform.isWindows()) {
            return readWindowsHardwareInfo();
        } else if (Platform.isLinux()) {
            return readLinuxHardwareInfo();
        } else if (Platform.isMac()) {
            return readMacHardwareInfo();
        } else {
            return new HardwareInfo(
                "<missing>",
                "<missing>",
                "<missing>"
            );
        }
    }

    @Nullable
    private static VmKind vmTypeFromManufacturer(@NotNull String manufacturer) {
        // The whole vendor string must match exactly and case-sensitively; anything else,
        // placeholders included, gives null.
        return switch (manufacturer) {
            case "innotek GmbH" -> VmKind.virtualBox;
            case "VMware, Inc." -> VmKind.vmware;
            case "Parallels Software International Inc." -> VmKind.parallels;
            case "Microsoft Corporation" -> VmKind.windowsHyperV;
            default -> null;
        };
    }

    @Nullable
    private static VmKind vmTypeFromProductName(@NotNull String productName) {
        // VMware is the only kind matched by prefix, through startsWith("VMWare"); the other kinds
        // need the whole name to be equal.
        if (productName.equals("VirtualBox")) {
            return VmKind.virtualBox;
        } else if (productName.startsWith("VMWare")) {
            return VmKind.vmware;
        } else if (productName.equals("Parallels Virtual Platform")) {
            return VmKind.parallels;
        } else if (productName.equals("Virtual Machine")) {
            return VmKind.windowsHyperV;
        } else {
            return null;
        }
    }

    private static HardwareInfo readWindowsHardwareInfo() {
        // All three values come from one registry key, and each missing value becomes "<missing>"
        // on its own.
        String biosVersion = readRegistryValue(
            WinReg.HKEY_LOCAL_MACHINE,
            "SYSTEM\\CurrentControlSet\\Control\\SystemInformation",
            "BIOSVersion"
        );
        String manufacturer = readRegistryValue(
            WinReg.HKEY_LOCAL_MACHINE,
            "SYSTEM\\CurrentControlSet\\Control\\SystemInformation",
            "SystemManufacturer"
        );
        String productName = readRegistryValue(
            WinReg.HKEY_LOCAL_MACHINE,
            "SYSTEM\\CurrentControlSet\\Control\\SystemInformation",
            "SystemProductName"
        );
        return new HardwareInfo(biosVersion, manufacturer, productName);
    }

    private static HardwareInfo readLinuxHardwareInfo() {
        String biosVersion = readFileTrimmed("/sys/devices/virtual/dmi/id/bios_version");
        // On Linux the manufacturer is the BIOS vendor and the product name is the board name,
        // both read from DMI files under sysfs.
        String manufacturer  = readFileTrimmed("/sys/devices/virtual/dmi/id/bios_vendor");
        String productName = readFileTrimmed("/sys/devices/virtual/dmi/id/board_name");
        return new HardwareInfo(biosVersion, manufacturer, productName);
    }

    private static HardwareInfo readMacHardwareInfo() {
        try {
            // "?" is left when the registry entry itself is not found, while "<missing>" means the
            // entry was found but lacks the property.
            String biosVersion = "?";
            String manufacturer = "?";
            String productName = "?";

            IoKitLibrary ioKitLib = Native.load("IOKit", IoKitLibrary.class);
            IORegistryEntry deviceTree = ioKitLib.IORegistryEntryFromPath(
                0,
                "IODeviceTree:/"
            );
            if (deviceTree != null) {
                manufacturer = readEntryProperty(deviceTree, "manufacturer");
                productName = readEntryProperty(deviceTree, "product-name");
                // Each entry is released right after its properties are read.
                deviceTree.release();
            }
            IORegistryEntry rom = ioKitLib.IORegistryEntryFromPath(
                0,
                "IODeviceTree:/rom"
            );
            if (rom != null) {
                biosVersion = readEntryProperty(rom, "version");
                rom.release();
            }
            return new HardwareInfo(biosVersion, manufacturer, productName);
        } catch (Throwable e) {
            // Any failure, including a failed load of IOKit, sets all three fields to
            // "<exception>", even fields read before the failure.
            LOG.error(e.getMessage(), e);
            return new HardwareInfo(
                "<exception>",
                "<exception>",
                "<exception>"
            );
        }
    }

    private static String readEntryProperty(IORegistryEntry entry, String key) {
        try {
            byte[] value = entry.getByteArrayProperty(key);
            if (value == null) {
                return "<missing>";
            }
            if (value.length == 0) {
                return "";
            }
            // A single trailing NUL byte is dropped. Example: "ABC" followed by a 0 byte (length
            // 4) decodes 3 bytes to "ABC"; without the trailing 0 all bytes are used.
            return new String(
                value,
                0,
                value[value.length - 1] == 0 ? value.length - 1 : value.length,
                StandardCharsets.UTF_8
            );
        } catch (ClassCastException e) {
            // A ClassCastException during the read maps to "<bad_format>"; any other failure is
            // logged and maps to "<exception>".
            return "<bad_format>";
        } catch (Throwable e) {
            LOG.error(e.getMessage(), e);
            return "<exception>";
        }
    }

    private static String readRegistryValue(WinReg.HKEY hkey, String key, String property) {
        try {
            return Advapi32Util.registryGetStringValue(hkey, key, property);
        } catch (Win32Exception e) {
            return "<missing>";
        }
    }

    private static String readFileTrimmed(String path) {
        try {
            // trim removes the trailing newline and spaces so the values compare exactly against
            // the vendor strings; any IOException, including a missing file, gives "<missing>".
            return Files.readString(Paths.get(path), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "<missing>";
        }
    }
}

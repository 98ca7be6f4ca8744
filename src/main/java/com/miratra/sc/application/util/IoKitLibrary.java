package com.miratra.sc.application.util;

import com.sun.jna.Library;
import com.sun.jna.platform.mac.IOKit.IORegistryEntry;

/**
 * The macOS IOKit function that jna-platform's binding lacks.
 */
interface IoKitLibrary extends Library {
    IORegistryEntry IORegistryEntryFromPath(int mainPort, String path);
}

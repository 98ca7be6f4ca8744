/*
 * Holds three firmware strings, set once by the constructor and read directly through
 * package-private final fields.
 */
package com.miratra.sc.application.util;

/**
 * What the machine's firmware tells of itself.
 */
final class HardwareInfo {
    final String biosVersion;
    final String manufacturer;
    final String productName;

    HardwareInfo(String biosVersion, String manufacturer, String productName) {
        this.biosVersion = biosVersion;
        this.manufacturer = manufacturer;
        this.productName = productName;
    }
}

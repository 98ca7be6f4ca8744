package com.miratra.sc.application.util;

/**
 * The virtual machine or sandbox the program runs in, {@link #none} on real hardware.
 */
public enum VmKind {
    none, wsl, windowsSandbox, virtualBox, vmware, parallels, windowsHyperV
}

/*
 * Declares sysctlbyname for a JNA binding of the macOS system library; the value comes back
 * through IntByReference, with its length in LongByReference.
 */
package com.miratra.sc.application.util;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

/**
 * The macOS system library's {@code sysctlbyname}.
 */
interface SystemLibrary extends Library {
    int sysctlbyname(String name, IntByReference oldValue, LongByReference oldLength, Pointer newValue, int newLength);
}

package com.miratra.q.io;

/**
 * How a copy treats an existing target: {@link #DEFAULT} replaces it.
 */
public enum CopyMode {
    DEFAULT
}

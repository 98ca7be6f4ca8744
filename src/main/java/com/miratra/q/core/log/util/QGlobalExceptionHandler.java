package com.miratra.q.core.log.util;

import talvatra.ErrorReporter;

/**
 * Last handler of errors thrown out of the UI event loop: reports them and goes on.
 */
public final class QGlobalExceptionHandler {
    private QGlobalExceptionHandler() {
    }

    public static void handle(Throwable t) {
        ErrorReporter.getDefault().report(t);
    }
}

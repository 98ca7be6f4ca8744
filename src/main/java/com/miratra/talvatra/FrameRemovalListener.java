/*
 * Exits the application through its controller as soon as any frame is removed; attaching a frame
 * does nothing.
 */
package com.miratra.talvatra;

import talvatra.Frame;
import talvatra.FrameListener;

class FrameRemovalListener implements FrameListener {
    final AppController owner;

    FrameRemovalListener(AppController application) {
        owner = application;
    }

    @Override
    public void onFrameAttached(Frame frame) {}

    @Override
    public void onFrameRemoved(Frame frame) {
        owner.exit(true, "frame-removal", true);
    }
}

package app.dock;

import dock.aidl.ConnectionCallbackStub;

/**
 * The dock's connection events for a DockHelper.
 */
public final class DockListener extends ConnectionCallbackStub {
    public final DockHelper helper;

    public DockListener(DockHelper helper) {
        this.helper = helper;
    }
}

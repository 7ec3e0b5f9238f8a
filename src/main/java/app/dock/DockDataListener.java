package app.dock;

import dock.aidl.DataListenerStub;

/**
 * The bytes the dock receives, for the DockHelper of its listener.
 */
public final class DockDataListener extends DataListenerStub {
    public final DockListener listener;

    public DockDataListener(DockListener listener) {
        this.listener = listener;
    }
}

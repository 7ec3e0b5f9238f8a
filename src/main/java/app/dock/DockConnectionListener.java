package app.dock;

import dock.aidl.DataListenerStub;

/**
 * The bytes the dock receives, for the DockHelper of its listener.
 */
public final class DockConnectionListener extends DataListenerStub {
    public final DockListener listener;

    public DockConnectionListener(DockListener listener) {
        this.listener = listener;
    }
}

/*
 * Dock interface in AIDL form: it registers a listener and a data listener, sends bytes and
 * parameter bundles with a callback per call, and disconnects. Every call may throw
 * RemoteException from across the binder.
 */
package dock.aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import app.dock.DockDataListener;
import app.dock.DockListener;
import app.dock.DockParamsCallback;
import app.dock.DockSendCallback;

/**
 * The dock's communication service (com.sunmi.dock.aidl.DockService).
 */
public interface DockService extends IInterface {
    void disconnect() throws RemoteException;

    void setDataListener(DockDataListener dockDataListener) throws RemoteException;

    void register(DockListener dockListener) throws RemoteException;

    void setParams(Bundle bundle, DockParamsCallback dockParamsCallback) throws RemoteException;

    void writeData(byte[] data, DockSendCallback dockSendCallback) throws RemoteException;
}

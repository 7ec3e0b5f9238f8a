package dock.aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import app.dock.DockConnectionListener;
import app.dock.DockListener;
import app.dock.DockParamsCallback;
import app.dock.DockSendCallback;

/**
 * The dock's communication service (com.sunmi.dock.aidl.DockService).
 */
public interface DockService extends IInterface {
    void disconnect() throws RemoteException;

    void setDataListener(DockConnectionListener dockConnectionListener) throws RemoteException;

    void register(DockListener dockListener) throws RemoteException;

    void setParams(Bundle bundle, DockParamsCallback dockParamsCallback) throws RemoteException;

    void writeData(byte[] data, DockSendCallback dockSendCallback) throws RemoteException;
}

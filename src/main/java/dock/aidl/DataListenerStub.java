/*
 * Receives data from the dock service over Binder and passes each byte array to the DockHelper
 * behind the owning DockListener. Transaction 1 carries the data, INTERFACE_TRANSACTION returns
 * the descriptor, and any other code goes to Binder's default handling.
 */
package dock.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.dock.DockDataListener;

/**
 * Data transactions cast this to DockDataListener, so that is the only working subclass.
 */
public abstract class DataListenerStub extends Binder implements IInterface {
    public DataListenerStub() {
        attachInterface(this, "com.sunmi.dock.aidl.DataListener");
    }

    @Override
    public final boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        if (code != 1) {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("com.sunmi.dock.aidl.DataListener");
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
        // enforceInterface throws SecurityException if the caller wrote a different interface
        // token.
        data.enforceInterface("com.sunmi.dock.aidl.DataListener");
        ((DockDataListener) this).listener.helper.receivedData(data.createByteArray());
        return true;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}

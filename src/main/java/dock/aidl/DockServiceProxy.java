/*
 * Wraps a remote IBinder so that each DockService method becomes a single Binder transaction
 * carrying its arguments.
 */
package dock.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.dock.DockDataListener;
import app.dock.DockListener;
import app.dock.DockParamsCallback;
import app.dock.DockSendCallback;

/**
 * Client side of DockService. Every call passes FLAG_ONEWAY with a null reply, so it returns
 * without waiting and gets no result; outcomes arrive only through the passed callbacks.
 * The codes are 1 register, 2 disconnect, 3 setDataListener, 4 writeData and 5 setParams, and
 * these codes and the argument order must match the service side.
 */
public final class DockServiceProxy implements DockService {
    /**
     * Every transaction goes to this binder, and asBinder returns it so callers can check whether
     * the remote is alive.
     */
    public final IBinder remote;

    public DockServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override // dock.aidl.DockService
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override // dock.aidl.DockService
    public final void disconnect() throws RemoteException {
        // Each method takes a Parcel from the pool and recycles it in finally, so the Parcel is
        // returned even when transact throws RemoteException.
        Parcel parcel = Parcel.obtain();
        try {
            // The token must come first so the receiving side can verify the interface before it
            // reads any arguments.
            parcel.writeInterfaceToken("com.sunmi.dock.aidl.DockService");
            if (!this.remote.transact(2, parcel, null, IBinder.FLAG_ONEWAY)) {
                int i = DockServiceStub.defaultFlag;
            }
        } finally {
            parcel.recycle();
        }
    }

    @Override // dock.aidl.DockService
    public final void setDataListener(DockDataListener dockDataListener) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.sunmi.dock.aidl.DockService");
            // A null listener is sent as a null binder.
            parcel.writeStrongBinder(dockDataListener == null ? null : dockDataListener);
            if (!this.remote.transact(3, parcel, null, IBinder.FLAG_ONEWAY)) {
                int i = DockServiceStub.defaultFlag;
            }
        } finally {
            parcel.recycle();
        }
    }

    @Override // dock.aidl.DockService
    public final void register(DockListener dockListener) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.sunmi.dock.aidl.DockService");
            // A fixed 0 is written before the binder, so the reading side must consume an int
            // first to stay aligned.
            parcel.writeInt(0);
            parcel.writeStrongBinder(dockListener);
            if (!this.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY)) {
                int i = DockServiceStub.defaultFlag;
            }
        } finally {
            parcel.recycle();
        }
    }

    @Override // dock.aidl.DockService
    public final void setParams(Bundle bundle, DockParamsCallback dockParamsCallback) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.sunmi.dock.aidl.DockService");
            // Follows the usual nullable-parcelable layout: 1 followed by the bundle's contents,
            // or 0 alone. For example, a null bundle writes only 0 and then the callback binder.
            if (bundle != null) {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            // Callbacks are written as strong binders so the service can call back into this
            // process.
            parcel.writeStrongBinder(dockParamsCallback);
            if (!this.remote.transact(5, parcel, null, IBinder.FLAG_ONEWAY)) {
                int i = DockServiceStub.defaultFlag;
            }
        } finally {
            parcel.recycle();
        }
    }

    @Override // dock.aidl.DockService
    public final void writeData(byte[] data, DockSendCallback dockSendCallback) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.sunmi.dock.aidl.DockService");
            // writeByteArray writes the length and then the bytes, or -1 for a null array, so the
            // reader must use a matching array read.
            parcel.writeByteArray(data);
            parcel.writeStrongBinder(dockSendCallback);
            if (!this.remote.transact(4, parcel, null, IBinder.FLAG_ONEWAY)) {
                int i = DockServiceStub.defaultFlag;
            }
        } finally {
            parcel.recycle();
        }
    }
}

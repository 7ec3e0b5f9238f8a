package teldario.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import teldario.listener.InitListener;

/**
 * Receives the router's init result over Binder.
 */
public final class InitCallbackStub extends Binder implements IInterface {
    public final InitListener callback;

    public InitCallbackStub(InitListener listener) {
        super();
        this.callback = listener;
        attachInterface(this, "com.sunmi.posrouter.InitCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        return dispatchTransact(i, parcel, parcel2, i2);
    }

    public final boolean dispatchTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Call codes 1..16777215 must begin with this interface token, otherwise enforceInterface
        // throws.
        if (i >= 1 && i <= 16777215) {
            parcel.enforceInterface("com.sunmi.posrouter.InitCallback");
        }
        // Descriptor query: replies with the interface name.
        if (i == 1598968902) {
            parcel2.writeString("com.sunmi.posrouter.InitCallback");
            return true;
        } else if (i != 1) {
            return super.onTransact(i, parcel, parcel2, i2);
        } else {
            // The read order is fixed: an int flag (non-zero means success), then the message.
            boolean z = parcel.readInt() != 0;
            this.callback.onInitResult(z, parcel.readString());
            parcel2.writeNoException();
            return true;
        }
    }
}

/*
 * Binder object that receives the router's init result over IPC and hands it to an InitListener:
 * transaction 1 carries an int flag and a message string, interface queries get the descriptor
 * back, and other codes go to Binder's default handling.
 */
package teldario.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import teldario.listener.InitListener;

public final class InitCallbackStub extends Binder implements IInterface {
    public final InitListener callback;

    public InitCallbackStub(InitListener listener) {
        super();
        this.callback = listener;
        // Registering the descriptor lets queryLocalInterface return this object within the same
        // process.
        attachInterface(this, "com.sunmi.posrouter.InitCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return dispatchTransact(code, data, reply, flags);
    }

    public final boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.sunmi.posrouter.InitCallback");
        }
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("com.sunmi.posrouter.InitCallback");
            return true;
        } else if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        } else {
            // Read order must match the sender: int first, then string; any nonzero int, e.g. 1,
            // means success, and 0 means failure.
            boolean success = data.readInt() != 0;
            this.callback.onInitResult(success, data.readString());
            reply.writeNoException();
            return true;
        }
    }
}

/*
 * Receives a string action over Binder and hands it to ActionDispatcher.dispatch.
 */
package app.ecr.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import messaging.ActionDispatcher;

/**
 * A subclass must also implement ActionDispatcher; otherwise code 1 fails with a
 * ClassCastException.
 */
public abstract class EcrSyncCallbackStub extends Binder implements IInterface {
    public EcrSyncCallbackStub() {
        this.attachInterface(this, "com.pos.connection.bridge.EcrSyncCallback");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.pos.connection.bridge.EcrSyncCallback");
                return true;
            }
            case 1: {
                data.enforceInterface("com.pos.connection.bridge.EcrSyncCallback");
                java.lang.String _arg0;
                _arg0 = data.readString();
                ((ActionDispatcher) this).dispatch(_arg0);
                // Unlike the other bridge callbacks, this writes a reply header, so a caller that
                // reads the reply's exception status sees a normal return.
                reply.writeNoException();
                return true;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}

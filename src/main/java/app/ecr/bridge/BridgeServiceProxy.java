package app.ecr.bridge;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of EcrEngine: code 1 sends a JSON request; code 2 (connect, made by ConnectionBridge)
 * also carries the callback binder.
 */
public final class BridgeServiceProxy implements BridgeService {
    public final IBinder remote;

    public BridgeServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void sendMessage(String json) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pos.connection.bridge.EcrEngine");
            data.writeString(json);
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}

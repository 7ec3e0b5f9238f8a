/*
 * Base for write-result callbacks from the dock service. Code 1 calls onWriteSuccess, and code 2
 * reads an int and a string and passes them to onWriteFailure. Subclasses supply both methods of
 * WriteDataCallback.
 */
package dock.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class WriteDataCallbackStub extends Binder implements WriteDataCallback {
    public WriteDataCallbackStub() {
        attachInterface(this, "com.sunmi.dock.aidl.WriteDataCallback");
    }

    @Override // android.os.IInterface
    public final android.os.IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            if (code != 2) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.sunmi.dock.aidl.WriteDataCallback");
                return true;
            }
            data.enforceInterface("com.sunmi.dock.aidl.WriteDataCallback");
            // The int code is read before the message, which is the order they are written.
            onWriteFailure(data.readInt(), data.readString());
            return true;
        }
        data.enforceInterface("com.sunmi.dock.aidl.WriteDataCallback");
        onWriteSuccess();
        return true;
    }
}

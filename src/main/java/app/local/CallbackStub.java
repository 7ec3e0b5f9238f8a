/*
 * Hand-written Binder stub for the IL3CallbackAidl callback interface: a remote process calls
 * transaction 1 with a result JSON string, which is passed to the listener's handleResult as a
 * DATA_COMPLETE result with an empty message.
 */
package app.local;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.sunmi.protocol.sdk.constant.StateCode;

public final class CallbackStub extends Binder implements IInterface {

    public final LocalHandle listener;

    public CallbackStub(LocalHandle listener) {
        super();
        this.listener = listener;
        // Registering the descriptor lets queryLocalInterface on this binder return the stub
        // itself for callers in the same process.
        this.attachInterface(this, "com.sunmi.payment.l3aidl.IL3CallbackAidl");
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return handleTransact(code, data, reply, flags);
    }

    public final boolean handleTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // User transactions must begin with the interface token; enforceInterface throws
        // SecurityException if the caller wrote a different descriptor.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.sunmi.payment.l3aidl.IL3CallbackAidl");
        }
        boolean result = true;
        switch (code) {
            case 1: {
                // the only call: delivers the result json
                String msg = data.readString();
                listener.handleResult(StateCode.DATA_COMPLETE.stateCode, "", msg);
                reply.writeNoException();
                break;
            }
            // Answers the framework's descriptor query so proxies can check which interface this
            // binder implements.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.sunmi.payment.l3aidl.IL3CallbackAidl");
                break;
            }
            default: {
                result = super.onTransact(code, data, reply, flags);
                break;
            }
        }
        return result;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}

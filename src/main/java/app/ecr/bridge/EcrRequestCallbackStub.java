/*
 * Reports the result of one ECR send back to this process as a Binder callback, mapping code 1 to
 * onSendSuccess and code 2 to onSendFailed.
 */
package app.ecr.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ECR请求回调监听
 */
public abstract class EcrRequestCallbackStub extends Binder implements EcrRequestCallbackApi {

    /**
     * Construct the stub at attach it to the interface.
     */
    public EcrRequestCallbackStub() {
        this.attachInterface(this, "com.pos.connection.bridge.ECRRequestCallback");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                // Answers the standard interface query with the descriptor registered in the
                // constructor.
                reply.writeString("com.pos.connection.bridge.ECRRequestCallback");
                return true;
            }
            case 1: {
                data.enforceInterface("com.pos.connection.bridge.ECRRequestCallback");
                // Nothing is written to reply, so the caller gets no result beyond the transaction
                // finishing.
                this.onSendSuccess();
                return true;
            }
            case 2: {
                data.enforceInterface("com.pos.connection.bridge.ECRRequestCallback");
                int _arg0;
                // The error code is read before the message, matching the order the sending side
                // must use.
                _arg0 = data.readInt();
                java.lang.String _arg1;
                _arg1 = data.readString();
                this.onSendFailed(_arg0, _arg1);
                return true;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}

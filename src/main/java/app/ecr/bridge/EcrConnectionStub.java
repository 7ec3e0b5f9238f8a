/*
 * Receives connection events for the ECR link as a Binder and turns each transaction code into a
 * call on the ConnectionListener methods a subclass implements.
 */
package app.ecr.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class EcrConnectionStub extends Binder implements ConnectionListener {

    /**
     * Construct the stub at attach it to the interface.
     */
    public EcrConnectionStub() {
        // Registering the descriptor lets a caller in the same process get this object back from
        // queryLocalInterface instead of a proxy.
        this.attachInterface(this, "com.pos.connection.bridge.ECRConnection");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.pos.connection.bridge.ECRConnection");
                return true;
            }
            case 1: {
                // enforceInterface throws SecurityException when the caller's token is not this
                // descriptor.
                data.enforceInterface("com.pos.connection.bridge.ECRConnection");
                this.onConnectSuccess();
                return true;
            }
            case 2: {
                data.enforceInterface("com.pos.connection.bridge.ECRConnection");
                int _arg0;
                // Arguments are read in the order the caller wrote them: the int code first, then
                // the message.
                _arg0 = data.readInt();
                java.lang.String _arg1;
                _arg1 = data.readString();
                this.onConnectFailure(_arg0, _arg1);
                return true;
            }
            case 3: {
                data.enforceInterface("com.pos.connection.bridge.ECRConnection");
                this.onWaitingConnect();
                return true;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}

/*
 * Receives raw data from the ECR link over Binder and passes it to onDataReceived, implemented by
 * a subclass.
 */
package app.ecr.bridge;

/**
 * ECR回调监听
 */
public abstract class EcrListenerStub extends android.os.Binder implements DataReceiver {
    /**
     * Construct the stub at attach it to the interface.
     */
    public EcrListenerStub() {
        this.attachInterface(this, "com.pos.connection.bridge.ECRListener");
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.pos.connection.bridge.ECRListener");
                return true;
            }
            case 1: {
                data.enforceInterface("com.pos.connection.bridge.ECRListener");
                byte[] _arg0;
                // createByteArray reads a length followed by the bytes, and gives null when the
                // caller wrote a null array.
                _arg0 = data.createByteArray();
                this.onDataReceived(_arg0);
                return true;
            }
            default: {
                // Unknown codes fall back to Binder.onTransact, which returns false for codes it
                // does not handle.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}

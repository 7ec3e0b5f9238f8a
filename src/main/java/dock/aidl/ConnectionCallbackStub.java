/*
 * Receives connection events from the dock service over Binder and turns them into status
 * notifications on the DockHelper held by the DockListener subclass. A connect event reports
 * status 3002, routes incoming packets to the helper's read callback and registers a data listener
 * on the kernel. A disconnect event reports 3003 with the remote code and message and clears the
 * read callback. Both paths cast this to DockListener, so only that subclass can handle them.
 */
package dock.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.sunmi.payment.l3andremoteroutersdk.R;
import com.sunmi.protocol.sdk.ProtocolDataHandlerSDK;
import com.sunmi.protocol.sdk.utils.LogUtil;

import app.dock.DockDataListener;
import app.dock.DockHelper;
import app.dock.DockListener;
import dock.kernel.SdkServiceHolder;

public abstract class ConnectionCallbackStub extends Binder implements IInterface {
    public ConnectionCallbackStub() {
        // attachInterface lets queryLocalInterface with this descriptor return this object
        // directly when the caller is in the same process.
        attachInterface(this, "com.sunmi.dock.aidl.ConnectionCallback");
    }

    // code 1: onConnected, code 2: onDisconnected(code, message)
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            if (code != 2) {
                // Replying with the descriptor lets the caller check which interface this
                // binder implements.
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString("com.sunmi.dock.aidl.ConnectionCallback");
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.sunmi.dock.aidl.ConnectionCallback");
            // Arguments are read in the order the sender wrote them: the int code first, then the
            // message.
            final int errorCode = data.readInt();
            final String message = data.readString();
            final DockListener dockListener = (DockListener) this;
            LogUtil.i("DockConnection::onDisconnected(code:" + errorCode + ",message:" + message + ")");
            // For example, message "timeout" with code 5 yields the connect_failure text followed
            // by ":timeout(5)".
            dockListener.helper.notifyStatusChanged(3003, DockHelper.getNotifyContext(dockListener.helper).getString(R.string.connect_failure) + ":" + message + "(" + errorCode + ")");
            // Passing null removes the read callback installed by the connect path.
            ProtocolDataHandlerSDK.getInstance().setReadPacketCallback(null);
            return true;
        }
        data.enforceInterface("com.sunmi.dock.aidl.ConnectionCallback");
        final DockListener dockListener = (DockListener) this;
        LogUtil.i("DockConnection::onConnected");
        dockListener.helper.notifyStatusChanged(3002, DockHelper.getNotifyContext(dockListener.helper).getString(R.string.connected));
        // On connect, the read callback is installed first and then a DockDataListener is
        // registered through SdkServiceHolder.
        ProtocolDataHandlerSDK.getInstance().setReadPacketCallback(DockHelper.getReadDataCallback(dockListener.helper));
        // SdkServiceHolder.kernel must already be set when a connect event arrives.
        SdkServiceHolder.kernel.setDataListener(new DockDataListener(dockListener));
        return true;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}

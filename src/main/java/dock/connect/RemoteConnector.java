/*
 * Connects to the remote payment side through the shared RemoteManager, and forwards work to a
 * delegate PaySdk once the local path has been chosen. connect saves the context and extras that
 * ProtocolStatusListener later reuses for the local transport. sendRequest and disconnect go to
 * the delegate when one is set, and otherwise go to RunMethod dispatch and RemoteManager.
 */
package dock.connect;

import android.content.Context;
import android.os.Bundle;

import com.sunmi.payment.l3andremoteroutersdk.callback.Callback;
import com.sunmi.payment.l3andremoteroutersdk.callback.ConnectCallback;
import com.sunmi.payment.l3lib.base.BaseReq;
import com.sunmi.payment.remoteimpl.RemoteManager;

import app.local.RunMethod;

public final class RemoteConnector extends PaySdk {
    public Context context;
    public PaySdk delegate;
    public Bundle extras;
    public ProtocolStatusListener listener;

    @Override // dock.connect.PaySdk
    public final void connect(Context context, Bundle bundle, ConnectCallback connectCallback) {
        this.context = context;
        this.extras = bundle;
        RemoteManager.getInstance().connectRemote(context, bundle);
        // The listener is kept in a field so that disconnect can remove exactly this instance.
        RemoteManager.getInstance().addStatusListener(listener = new ProtocolStatusListener(this, connectCallback));
    }

    @Override // dock.connect.PaySdk
    public final void disconnect() {
        this.status = 2000;
        // The link's later states are no longer this connector's (the listener list is shared).
        RemoteManager.getInstance().removeStatusListener(listener);
        if (this.delegate != null) {
            this.delegate.disconnect();
            this.delegate = null;
        } else {
            RemoteManager.getInstance().disconnectRemote();
        }
    }

    @Override // dock.connect.PaySdk
    public final void sendRequest(Class cls, BaseReq baseReq, Callback callback) {
        if (this.delegate != null) {
            this.delegate.sendRequest(cls, baseReq, callback);
        } else {
            new RunMethod(cls, baseReq, callback).dispatch();
        }
    }
}

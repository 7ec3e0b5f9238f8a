/*
 * Reacts to link status changes from RemoteManager on behalf of a RemoteConnector, and routes
 * incoming protocol messages to pending transaction handlers. Every status is stored on the owner.
 * 3000 and 3001 report waiting, 3002 asks PaymentKernel whether to take the local path, and 3003
 * unregisters this listener and reports the disconnect. On the remote path it reports the connect,
 * binds the protocol SDK and installs dispatchProtocolMessage as the read listener.
 */
package dock.connect;

import com.sunmi.payment.l3andremote.common.abs.AbsL3AndRemoteHelper;
import com.sunmi.payment.l3andremoteroutersdk.callback.ConnectCallback;
import com.sunmi.payment.remoteimpl.RemoteManager;
import com.sunmi.protocol.sdk.utils.LogUtil;

import app.local.AbstractTransactionHandler;
import app.local.RunMethodHolder;
import app.local.RunMethodStore;
import teldario.payment.PaymentKernel;

public final class ProtocolStatusListener implements AbsL3AndRemoteHelper.ECRStatusListener {
    public final RemoteConnector owner;
    public final ConnectCallback callback;

    public ProtocolStatusListener(RemoteConnector remoteConnector, ConnectCallback connectCallback) {
        this.owner = remoteConnector;
        this.callback = connectCallback;
    }

    /**
     * Matches each message to a handler by package id in the shared RunMethodStore. An id with no
     * entry, or with a null entry, is only logged, and the message is dropped.
     */
    public static void dispatchProtocolMessage(int packageId, int code, String msg, String data) {
        RunMethodStore runMethodStore = RunMethodHolder.store;
        LogUtil.i("RemoteTransManager", "protocolPackageId: " + packageId + ", code: " + code + ", msg: " + msg + ", data: " + data);
        if (runMethodStore.runMethods.containsKey(packageId)) {
            AbstractTransactionHandler handler = runMethodStore.runMethods.get(packageId);
            if (handler != null) {
                handler.handleResult(code, msg, data);
                return;
            }
            LogUtil.e("RemoteTransManager", "The PackageId did not match handle.1");
            return;
        }
        LogUtil.e("RemoteTransManager", "The PackageId did not match handle.2");
    }

    @Override // com.sunmi.payment.l3andremote.common.abs.AbsL3AndRemoteHelper.ECRStatusListener
    public final void onStatusChanged(int status, String message) {
        LogUtil.i("RemoteOutSDKImpl", "status: " + status + ", msg：" + message);
        // The status is stored before the null check, so the owner stays current even without a
        // callback.
        this.owner.status = status;
        if (this.callback != null) {
            if (status == 3000 || status == 3001) {
                this.callback.onWaitingConnect();
                return;
            }
            if (status == 3002) {
                // When useLocal is true, a new LocalTransport becomes the owner's delegate and
                // connects with the context and extras saved by RemoteConnector.connect, using the
                // same callback. In that case none of the remote-path steps below run.
                PaymentKernel.instance.connectRemote((useLocal, initMessage) -> {
                    if (useLocal) {
                        RemoteConnector owner = this.owner;
                        (owner.delegate = new LocalTransport()).connect(owner.context, owner.extras, this.callback);
                        return;
                    }
                    this.callback.onConnect();
                    RemoteManager.getInstance().bindProtocolSDK();
                    RemoteManager.getInstance().setReadDataListener(ProtocolStatusListener::dispatchProtocolMessage);
                });
            } else if (status == 3003) {
                RemoteManager.getInstance().removeStatusListener(this);
                this.callback.onDisconnect(status, message);
            }
        }
    }
}

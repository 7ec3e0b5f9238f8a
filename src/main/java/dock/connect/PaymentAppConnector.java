package dock.connect;

import android.content.Context;
import android.os.Bundle;

import com.sunmi.payment.l3andremoteroutersdk.callback.Callback;
import com.sunmi.payment.l3andremoteroutersdk.callback.ConnectCallback;
import com.sunmi.payment.l3lib.base.BaseReq;

import app.local.LocalHandle;

/**
 * LOCAL connector to a payment app on this device: binds it through ConnectService, and sends each
 * request as L3 JSON through LocalHandle.
 */
public final class PaymentAppConnector extends PaySdk {
    @Override
    public void connect(Context context, Bundle bundle, ConnectCallback callback) {
        // The wrapper records each event in status before the caller's callback hears it.
        ConnectCallback tracked = statusTracking(callback);
        // 3001 marks the pending bind; a failed bind moves status to 3003 through the wrapper.
        status = 3001;
        LocalHandleHolder.INSTANCE.bindRemoteService(context, bundle, (success, msg) -> {
            if (success) {
                tracked.onConnect();
            } else {
                // The disconnect code passed on is 3003, the same value the wrapper stores in
                // status.
                tracked.onDisconnect(3003, msg);
            }
        });
    }

    @Override
    public void disconnect() {
        ConnectService service = LocalHandleHolder.INSTANCE;
        // The unbind runs only with a live proxy, so a second disconnect just sets status to 2000
        // again.
        if (service.serviceProxy != null) {
            service.context.unbindService(service.serviceConnection);
            // Clearing the proxy here is needed because Android does not call
            // onServiceDisconnected for an unbind the app makes itself.
            service.serviceProxy = null;
        }
        status = 2000;
    }

    @Override
    public void sendRequest(Class cls, BaseReq baseReq, Callback callback) {
        // Each request gets a new LocalHandle, and connection state is not checked at this point.
        new LocalHandle(cls, baseReq, callback).dispatch();
    }
}

package dock.connect;

import android.content.Context;
import android.os.Bundle;

import com.sunmi.payment.l3andremoteroutersdk.callback.Callback;
import com.sunmi.payment.l3andremoteroutersdk.callback.ConnectCallback;
import com.sunmi.payment.l3lib.base.BaseReq;

import app.local.LocalTeldaRioHandle;
import teldario.payment.PaymentKernel;

/**
 * LOCAL connector to the PosRouter: PaymentKernel connects it, and each request goes through
 * LocalTeldaRioHandle.
 */
public class TeldaRioConnector extends PaySdk {
    @Override
    public void connect(Context context, Bundle bundle, ConnectCallback callback) {
        status = 3001;
        PaymentKernel.instance.connect(context, bundle, new ConnectCallbackAdapter(statusTracking(callback)));
    }

    /**
     * Ends the channel session and the kernel's reconnect loop, so later requests are answered as
     * not connected.
     */
    @Override
    public void disconnect() {
        PaymentKernel.instance.handler.removeMessages(0);
        PaymentKernel.instance.channelSession = null;
        status = 2000;
    }

    @Override
    public void sendRequest(Class cls, BaseReq baseReq, Callback callback) {
        new LocalTeldaRioHandle(cls, baseReq, callback).dispatch();
    }
}

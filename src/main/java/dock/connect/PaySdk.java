package dock.connect;

import android.content.Context;
import android.os.Bundle;

import com.sunmi.payment.l3andremoteroutersdk.callback.Callback;
import com.sunmi.payment.l3andremoteroutersdk.callback.ConnectCallback;
import com.sunmi.payment.l3lib.base.BaseReq;

/**
 * A connector the kernel hands its calls to. status: 1000 never connected, 3000/3001 waiting,
 * 3002 connected, 3003 connection failed or lost, 2000 disconnected by the caller.
 */
public abstract class PaySdk {
    public volatile int status = 1000;

    public abstract void connect(Context context, Bundle bundle, ConnectCallback callback);

    public abstract void disconnect();

    public abstract void sendRequest(Class cls, BaseReq baseReq, Callback callback);

    /**
     * Records each connection event in status before the caller's callback, which may be null,
     * hears it.
     */
    protected final ConnectCallback statusTracking(ConnectCallback callback) {
        return new ConnectCallback() {
            @Override
            public void onConnect() {
                status = 3002;
                if (callback != null) callback.onConnect();
            }

            @Override
            public void onDisconnect(int code, String msg) {
                status = 3003;
                if (callback != null) callback.onDisconnect(code, msg);
            }

            @Override
            public void onWaitingConnect() {
                status = 3000;
                if (callback != null) callback.onWaitingConnect();
            }
        };
    }
}

/*
 * Forwards the kernel's connect and disconnect events unchanged to an SDK ConnectCallback, so code
 * that expects a KernelCallback can report to that callback.
 */
package dock.connect;

import com.sunmi.payment.l3andremoteroutersdk.callback.ConnectCallback;

import teldario.payment.KernelCallback;

public final class ConnectCallbackAdapter implements KernelCallback {
    public final ConnectCallback callback;

    public ConnectCallbackAdapter(ConnectCallback connectCallback) {
        this.callback = connectCallback;
    }

    @Override // teldario.payment.KernelCallback
    public final void onConnect() {
        this.callback.onConnect();
    }

    @Override // teldario.payment.KernelCallback
    public final void onDisconnect(int code, String msg) {
        this.callback.onDisconnect(code, msg);
    }
}

/*
 * Relays router connection events into the kernel: a disconnect clears channelSession, which keeps
 * ConnectHandler retrying, and passes code and message on to the kernel's callback; a connect
 * starts requestChannels, which runs init and then the channel check; waiting is only logged.
 */
package teldario.payment;

import android.util.Log;

import app.listener.RouterConnectListener;
import app.util.PosLog;

public final class KernelConnectCallback implements RouterConnectListener {
    public final PaymentKernel kernel;

    public KernelConnectCallback(PaymentKernel kernel) {
        this.kernel = kernel;
    }

    @Override
    public final void onDisconnect(int code, String msg) {
        PaymentKernel paymentKernel = kernel;
        paymentKernel.channelSession = null;
        PosLog.log(Log.DEBUG, "TeldaRioPaymentKernel", "onDisconnect(" + code + "; " + msg + ")");
        paymentKernel.callback.onDisconnect(code, msg);
    }

    @Override
    public final void onWaitingConnect() {
        PosLog.log(Log.ERROR, "TeldaRioSDK", "onWaitingConnect");
    }

    @Override
    public final void onConnect() {
        PosLog.log(Log.ERROR, "TeldaRioSDK", "onConnect");
        kernel.requestChannels();
    }
}

/*
 * Runs the kernel's reconnect loop on the looper it is given: each what-0 message calls connect
 * again with the saved context, config and callback and reschedules itself 5000 ms later, until
 * channelSession is set, when pending what-0 messages are cleared.
 */
package teldario.payment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class ConnectHandler extends Handler {
    public final PaymentKernel kernel;

    public ConnectHandler(PaymentKernel kernel, Looper looper) {
        super(looper);
        this.kernel = kernel;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what != 0) {
            return;
        }
        PaymentKernel paymentKernel = kernel;
        // Reconnect every 5 s until a channel session exists
        if (paymentKernel.channelSession == null) {
            paymentKernel.connect(paymentKernel.context, paymentKernel.config, paymentKernel.callback);
            kernel.handler.sendEmptyMessageDelayed(0, 5000L);
        } else {
            paymentKernel.handler.removeMessages(0);
        }
    }
}

/*
 * Handles the channel list fetched from the router: if any entry's package is the tsys_pay
 * channel, it gives the shared PaymentKernel a new ChannelSession and reports onConnect, otherwise
 * it reports onDisconnect -101.
 */
package teldario.payment;

import android.util.Log;

import com.sunmi.posrouter.sdk.bean.ChannelBean;

import java.util.Iterator;
import java.util.List;

import teldario.channel.ChannelSession;
import app.util.PosLog;

public final class ChannelChecker {
    public final PaymentKernel kernel;

    public ChannelChecker(PaymentKernel kernel) {
        this.kernel = kernel;
    }

    public final void onChannelsReceived(List list) {
        PosLog.log(Log.DEBUG, "TeldaRioPaymentKernel", "getChannels onSuccess.");
        Iterator it = list.iterator();
        boolean hasChannel = false;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            // The scan stops at the first match; an empty list, or one without tsys_pay, leaves
            // hasChannel false.
            if (((ChannelBean) it.next()).channelPkg.equals("com.sunmi.pos.channel.tsys_pay")) {
                hasChannel = true;
                break;
            }
        }
        PosLog.log(Log.DEBUG, "TeldaRioPaymentKernel", "checkChannels hasChannel:" + hasChannel);
        if (hasChannel) {
            // A non-null session is what makes ConnectHandler stop its retry loop.
            kernel.channelSession = new ChannelSession();
            PosLog.log(Log.DEBUG, "TeldaRioPaymentKernel", "onConnect()");
            kernel.callback.onConnect();
        } else {
            kernel.callback.onDisconnect(-101, "get payment channel failed,payment channel not installed.");
        }
    }
}

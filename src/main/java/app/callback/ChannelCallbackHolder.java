package app.callback;

import teldario.payment.ChannelChecker;

public final class ChannelCallbackHolder {
    public ChannelChecker checker;

    /**
     * Ends the pending channel request with an error, which its kernel reports as a disconnect.
     */
    public void notifyResult(int code, String msg) {
        ChannelChecker pending = checker;
        checker = null;
        if (pending != null) {
            pending.kernel.callback.onDisconnect(code, msg);
        }
    }
}

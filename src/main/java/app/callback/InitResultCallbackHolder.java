package app.callback;

import teldario.listener.InitListener;

public final class InitResultCallbackHolder {
    public InitListener callback;

    /**
     * Ends the pending init: the listener is cleared first, so it hears one result.
     */
    public void notifyResult(boolean success, int code, String msg) {
        InitListener listener = callback;
        callback = null;
        if (listener != null) {
            listener.onInitResult(success, msg);
        }
    }
}

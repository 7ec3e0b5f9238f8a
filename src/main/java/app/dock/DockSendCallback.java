/*
 * Turns one dock write outcome into a single RemoteSendCallbackListener result: 0 with "success"
 * when it works, otherwise the dock's own code and message.
 */
package app.dock;

import com.sunmi.payment.l3andremote.common.abs.AbsL3AndRemoteHelper.RemoteSendCallbackListener;

import dock.aidl.WriteDataCallbackStub;

/**
 * Result of one dock write, as status 0 or the dock's error code.
 */
public final class DockSendCallback extends WriteDataCallbackStub {
    /**
     * May be null; both callbacks then drop the result without reporting.
     */
    public final RemoteSendCallbackListener listener;

    public DockSendCallback(RemoteSendCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onWriteSuccess() {
        if (listener != null) listener.onResult(0, "success");
    }

    @Override
    public void onWriteFailure(int code, String msg) {
        if (listener != null) listener.onResult(code, msg);
    }
}

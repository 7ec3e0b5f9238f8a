/*
 * Turns one ECR bridge send outcome into a single RemoteSendCallbackListener result: 0 with
 * "success" when it works, otherwise the bridge's own code and message.
 */
package app.dock;

import com.sunmi.payment.l3andremote.common.abs.AbsL3AndRemoteHelper.RemoteSendCallbackListener;

import app.ecr.bridge.EcrRequestCallbackStub;

/**
 * Result of one ECR send, as status 0 or the bridge's error code.
 */
public final class EcrSendCallback extends EcrRequestCallbackStub {
    /**
     * May be null; both callbacks then drop the result silently.
     */
    public final RemoteSendCallbackListener listener;

    public EcrSendCallback(RemoteSendCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSendSuccess() {
        if (listener != null) listener.onResult(0, "success");
    }

    @Override
    public void onSendFailed(int code, String msg) {
        if (listener != null) listener.onResult(code, msg);
    }
}

package app.local;

import com.sunmi.protocol.sdk.constant.StateCode;

import app.callback.ResponseCallback;

/**
 * Hands the router's answer to the handler that sent the request.
 */
public final class TeldaRioCallbackAdapter implements ResponseCallback {
    public final LocalTeldaRioHandle handler;

    public TeldaRioCallbackAdapter(LocalTeldaRioHandle handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(String json) {
        handler.handleResult(StateCode.DATA_COMPLETE.stateCode, "", json);
    }
}

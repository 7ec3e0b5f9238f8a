package app.router;

import app.callback.ResponseCallback;
import app.listener.TransactionCallback;

/**
 * Receives the router's raw answer to one request sent on a PaymentChannel.
 */
public abstract class ResultHandler implements TransactionCallback {
    public final ResponseCallback target;

    public ResultHandler() {
        this(null);
    }

    public ResultHandler(ResponseCallback target) {
        this.target = target;
    }

    public abstract void onResponse(String response);

    @Override
    public final void onResult(String json) {
        onResponse(json);
    }
}

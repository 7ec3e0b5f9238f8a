package app.local;

import com.sunmi.payment.l3andremoteroutersdk.callback.Callback;
import com.sunmi.payment.l3lib.base.BaseReq;
import com.sunmi.payment.remoteimpl.RemoteManager;
import com.sunmi.protocol.sdk.ProtocolDataHandlerSDK;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends one L3 request over the remote link as protocol commands (type 0, id 6) under its own
 * package id; the answers with that package id come back through RunMethodHolder.store.
 */
public final class RunMethod extends AbstractTransactionHandler {
    private static final AtomicInteger NEXT_PACKAGE_ID = new AtomicInteger();
    public final int packageId = NEXT_PACKAGE_ID.getAndIncrement() % 0xFFFF + 1;

    public RunMethod(Class responseType, BaseReq request, Callback callback) {
        super(responseType, request, callback);
    }

    @Override
    public void sendJson(String json) {
        RunMethodHolder.store.runMethods.put(packageId, this);
        RemoteManager.getInstance().sendData(
                ProtocolDataHandlerSDK.getInstance().assembleCommandList(0, 6, packageId, json),
                (status, msg) -> {
                    // A failed send ends the request once, with the link's code and message.
                    if (status != 0 && RunMethodHolder.store.runMethods.remove(packageId) != null) {
                        notifyCallback(buildResponse(status + "", msg));
                    }
                });
    }

    @Override
    public void onFinished() {
        RunMethodHolder.store.runMethods.remove(packageId);
    }
}

package teldario.remote;

import android.content.Context;
import android.os.Bundle;

import com.sunmi.posrouter.sdk.exception.RepeatedException;

import app.router.ResultHandler;
import teldario.listener.InitListener;
import teldario.payment.ChannelChecker;
import teldario.payment.KernelConnectCallback;

/**
 * The way to the router: on this device (Mode.LOCAL) or over the ECR link (Mode.REMOTE).
 */
public interface PaymentChannel {
    void bindEcr(Context context, Bundle bundle, KernelConnectCallback callback);

    void initTeldaRio(InitListener listener) throws RepeatedException;

    void fetchChannels(ChannelChecker checker) throws RepeatedException;

    void startTransaction(String cmd, ResultHandler handler) throws RepeatedException;

    void stopTransaction();
}

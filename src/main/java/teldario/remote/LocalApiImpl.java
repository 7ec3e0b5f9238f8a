package teldario.remote;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sunmi.posrouter.IRouter;
import com.sunmi.posrouter.sdk.bean.ChannelBean;

import java.util.List;

import app.bind.TeldaRioConnector;
import app.callback.CallbackStub;
import app.router.ResultHandler;
import app.util.JsonCodec;
import teldario.listener.InitListener;
import teldario.payment.ChannelChecker;
import teldario.payment.KernelConnectCallback;

/**
 * The router app on this device, reached through its binder once TeldaRioConnector has bound it. Each call carries
 * its own callback binder, so calls may overlap. A call made before the binding is up, or a failed binder call,
 * throws; the kernel and TransactionRouter report that with their own codes.
 */
public final class LocalApiImpl implements PaymentChannel {
    public final TeldaRioConnector connector = new TeldaRioConnector();

    @Override
    public void bindEcr(Context context, Bundle bundle, KernelConnectCallback callback) {
        connector.bind(context, new ServiceListener() {
            @Override
            public void onConnected() {
                callback.onConnect();
            }

            @Override
            public void onDisconnected() {
                callback.onDisconnect(-102, "payment router disconnected");
            }
        });
    }

    @Override
    public void initTeldaRio(InitListener listener) {
        try {
            router().init(new InitCallbackStub(listener));
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void fetchChannels(ChannelChecker checker) {
        String channels;
        try {
            channels = router().getChannels();
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
        checker.onChannelsReceived(JsonCodec.gson.fromJson(channels, new TypeToken<List<ChannelBean>>() {}.getType()));
    }

    @Override
    public void startTransaction(String cmd, ResultHandler handler) {
        try {
            router().transaction("com.sunmi.pos.channel.tsys_pay", cmd, new CallbackStub(handler));
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unbinds the router, as the remote channel drops its link.
     */
    @Override
    public void stopTransaction() {
        connector.context.unbindService(connector.serviceConnection);
    }

    private IRouter router() {
        return IRouter.Stub.asInterface(connector.connection.remote);
    }
}

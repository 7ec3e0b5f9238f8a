package dock.connect;

import android.content.Context;
import android.os.Bundle;

import com.sunmi.payment.l3andremoteroutersdk.callback.ConnectCallback;
import com.sunmi.payment.remoteimpl.RemoteManager;

/**
 * The PosRouter connector for a router found on the far side of a remote link: PaymentKernel runs
 * in ECR mode over that link, which this connector then owns.
 */
public final class LocalTransport extends TeldaRioConnector {
    @Override
    public void connect(Context context, Bundle bundle, ConnectCallback callback) {
        bundle.putBoolean("ecrMode", true);
        super.connect(context, bundle, callback);
    }

    @Override
    public void disconnect() {
        super.disconnect();
        RemoteManager.getInstance().disconnectRemote();
    }
}

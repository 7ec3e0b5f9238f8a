package dock.connect;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.aidl.L3AidlProxy;

/**
 * The payment app binding: keeps its IL3Aidl proxy in the ConnectService and tells its callback.
 */
public final class ServiceConnectionAdapter implements ServiceConnection {
    public final ConnectService service;

    public ServiceConnectionAdapter(ConnectService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Each new binder replaces the stored proxy, so later requests use the latest binding.
        service.serviceProxy = new L3AidlProxy(binder);
        // service.callback is dereferenced without a null check, so it has to be set before any
        // binding connects.
        service.callback.onBindResult(true, null);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the proxy before the callback runs means any code reacting to the failure
        // already sees no binding.
        service.serviceProxy = null;
        service.callback.onBindResult(false, "payment service disconnected");
    }
}

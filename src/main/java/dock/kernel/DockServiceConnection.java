package dock.kernel;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import dock.aidl.DockServiceProxy;

/**
 * The dock service binding: keeps the service in the kernel and tells the kernel's callback.
 */
public final class DockServiceConnection implements ServiceConnection {
    public final DockKernel kernel;

    public DockServiceConnection(DockKernel kernel) {
        this.kernel = kernel;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the raw binder in the proxy that later dock calls go through.
        kernel.service = new DockServiceProxy(service);
        // The callback may be null; the service is stored anyway, so the kernel works even when no
        // one is listening.
        if (kernel.callback != null) {
            kernel.callback.onInitResult(true, null);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The service is nulled first, so a callback that checks kernel.service already sees the
        // loss.
        kernel.service = null;
        if (kernel.callback != null) {
            kernel.callback.onInitResult(false, "the dock service disconnected");
        }
    }
}

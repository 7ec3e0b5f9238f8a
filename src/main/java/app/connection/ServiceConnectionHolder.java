package app.connection;

import android.os.IBinder;

/**
 * The bound router service's binder, for the calls made on it.
 */
public final class ServiceConnectionHolder {
    public final IBinder remote;

    public ServiceConnectionHolder(IBinder remote) {
        this.remote = remote;
    }
}

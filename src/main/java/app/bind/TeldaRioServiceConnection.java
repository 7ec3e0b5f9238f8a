/*
 * Keeps the router service's binder on its TeldaRioConnector while Android holds the bind, then
 * tells the connector's listener. The connection field is set before onConnected and cleared
 * before onDisconnected, so the listener always sees the matching state.
 */
package app.bind;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.connection.ServiceConnectionHolder;

/**
 * Keeps the router's binder in the connector and tells its listener.
 */
public final class TeldaRioServiceConnection implements ServiceConnection {
    public final TeldaRioConnector connector;

    public TeldaRioServiceConnection(TeldaRioConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        connector.connection = new ServiceConnectionHolder(service);
        connector.listener.onConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connector.connection = null;
        connector.listener.onDisconnected();
    }
}

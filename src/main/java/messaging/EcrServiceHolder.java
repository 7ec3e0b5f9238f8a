package messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.ecr.bridge.BridgeServiceProxy;
import dock.connect.BindCallback;

/**
 * Binds the ECR bridge service (package com.pos.connection.bridge, action
 * com.pos.connection.bridge.action) and keeps the one ConnectionBridge that talks to it.
 */
public final class EcrServiceHolder {
    public static final EcrServiceHolder instance = new EcrServiceHolder();
    public final ConnectionBridge remote = new ConnectionBridge();
    public BindCallback callback;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remote.service = new BridgeServiceProxy(service);
            // A disconnect's reset() dropped the event channel; a new binding gets a new one.
            if (remote.dispatcher == null) remote.dispatcher = new ActionDispatcher(remote);
            callback.onBindResult(true, null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remote.reset();
            callback.onBindResult(false, "ECR service disconnected");
        }
    };

    /**
     * An already bound service answers at once; the last caller's callback hears later events.
     */
    public void bind(Context context, BindCallback callback) {
        this.callback = callback;
        if (remote.service != null) {
            callback.onBindResult(true, null);
            return;
        }
        Intent intent = new Intent("com.pos.connection.bridge.action");
        intent.setPackage("com.pos.connection.bridge");
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            callback.onBindResult(false, "ECR service not found");
        }
    }
}

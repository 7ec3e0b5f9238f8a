/*
 * Keeps the shared static AppServiceApplication.posServer in step with the device service binding.
 * On connect it stores the proxy, registers a fresh token and caches the service version; on
 * disconnect it clears the proxy and asks for a rebind.
 */
package com.jaltedex.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.wisedevice.service.aidl.IDeviceServiceManager;

public class DeviceServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppServiceApplication.posServer = IDeviceServiceManager.Stub.asInterface(service);
        try {
            if (AppServiceApplication.posServer != null) {
                // A new Binder serves as the registration token. Exceptions from register or
                // getVersion are only printed, so posServer stays set even if the version was not
                // read.
                IBinder token = new Binder();
                AppServiceApplication.posServer.register(null, token);
                AppServiceApplication.deviceSvrVersion = AppServiceApplication.posServer.getVersion();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared before rebinding, so readers see null rather than a dead proxy until the next
        // onServiceConnected.
        AppServiceApplication.posServer = null;
        AppServiceApplication.bindPosServer();
    }
}

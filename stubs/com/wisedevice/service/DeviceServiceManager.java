// Stand-in for the lower device service (another program on the device): keeps the clients that register, answers with the version it is given.
package com.wisedevice.service;

import android.os.IBinder;

import com.wisedevice.service.aidl.IDeviceServiceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceServiceManager extends IDeviceServiceManager.Stub {
    public final List<IBinder> clients = new CopyOnWriteArrayList<>();
    private final String version;

    public DeviceServiceManager(String version) {
        this.version = version;
    }

    @Override
    public void register(String pkgName, IBinder token) {
        clients.add(token);
    }

    @Override
    public String getVersion() {
        return version;
    }
}

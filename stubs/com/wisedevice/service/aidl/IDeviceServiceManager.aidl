// Stand-in for the lower device service's AIDL (another program on the device): the calls the POS service makes.
package com.wisedevice.service.aidl;

interface IDeviceServiceManager {
    void register(String pkgName, IBinder token);
    String getVersion();
}

package com.jaltedex.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.UserHandle;

import com.jaltedex.service.util.Convection;
import com.jaltedex.service.util.SyncTimeHelp;
import com.jaltedex.service.util.WLog;
import com.wisedevice.service.aidl.IDeviceServiceManager;

/**
 * The POS service's Application: on start it binds the lower device service, runs the SP event loop, keeps the SP
 * clock in sync and broadcasts the certificate status.
 */
public class AppServiceApplication extends Application {
    public static IDeviceServiceManager posServer;
    public static String deviceSvrVersion;
    private static Context context;
    private static final DeviceServiceConnection connection = new DeviceServiceConnection();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        bindPosServer();
        new Thread(new TamperEventLoop(this), "TamperEventLoop").start();
        SyncTimeHelp.start(this, new SpTimeSyncConsumer(this));
        new Handler(Looper.getMainLooper()).post(new CertStatusBroadcaster(this));
    }

    public static Context getContextObject() {
        return context;
    }

    /** Binds the lower device service; DeviceServiceConnection keeps posServer and binds again when it dies. */
    public static void bindPosServer() {
        Intent intent = new Intent(IDeviceServiceManager.class.getName()).setPackage("com.wisedevice.service");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static void handleCardPressedTamperBeep(boolean pressed, byte[] status) {
        WLog.logDefault("Application", "tamper pressed = " + pressed + ", status = "
                + Convection.byte2HexStr(status, status.length));
    }

    /** Sends the broadcast to the user written in userParcel (-1: all users). */
    public static void sendBroadcast(Intent intent, Parcel userParcel) {
        userParcel.setDataPosition(0);
        context.sendBroadcastAsUser(intent, new UserHandle(userParcel));
        userParcel.recycle();
    }
}

/*
 * Binds the app to the POS service that answers the com.jaltedex.aidl.service action and keeps the
 * resulting IServiceManager in static state, which feature implementations read through
 * getServiceManager. initPosSdk stores the context and listener, then starts an asynchronous bind.
 * onServiceConnected registers with the service, initializes JalteDexServiceManager and reports
 * success, while onServiceDisconnected clears that state and binds again. The remaining getters
 * hand out feature objects that look up the service themselves when called.
 */
package com.jaltedex.smartpos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.smartpos.Impl.CardReaderImpl;
import com.jaltedex.smartpos.Impl.DeviceImpl;
import com.jaltedex.smartpos.Impl.GuestScreenImpl;
import com.jaltedex.smartpos.Impl.InsiderImpl;
import com.jaltedex.smartpos.Impl.KeyManagerImpl;
import com.jaltedex.smartpos.Impl.LoggerImpl;
import com.jaltedex.smartpos.Impl.PinpadImpl;
import com.jaltedex.smartpos.Impl.PrinterImpl;
import com.jaltedex.smartpos.Impl.RKIManagerImpl;
import com.jaltedex.smartpos.Impl.TransProcessImpl;
import com.jaltedex.smartpos.cardreader.CardReader;
import com.jaltedex.smartpos.device.Device;
import com.jaltedex.smartpos.guestscreen.GuestScreen;
import com.jaltedex.smartpos.insider.Insider;
import com.jaltedex.smartpos.keymanager.KeyManager;
import com.jaltedex.smartpos.log.Logger;
import com.jaltedex.smartpos.pinpad.Pinpad;
import com.jaltedex.smartpos.printer.Printer;
import com.jaltedex.smartpos.rki.RKIManager;
import com.jaltedex.smartpos.servicemanager.JalteDexServiceManager;
import com.jaltedex.smartpos.transaction.TransProcess;

import java.util.List;

public class JalteDexSdk {

    /**
     * Replaced on each initPosSdk call; the connection callbacks report to whichever listener is
     * current when they run.
     */
    private static InitPosSdkListener initPosSdkListener;// 外部事件监听
    private static Context context;
    private static final String USDK_SERVICE = "com.jaltedex.aidl.service";

    /**
     * Becomes true only at the end of a successful onServiceConnected, and false on failure or
     * disconnect. initPosSdk reads it to report success when a connection already exists.
     */
    private static boolean isBindService;

    // 链接服务完成之后，获取当前的aidl通讯类,如对象为null,表示没有链接服务
    private static IServiceManager iServiceManager;

    // 建立服务连接
    private static ServiceConnection serviceConnection = new ServiceConnection() {

        // Clears the binder and the manager cache, then binds again without telling the listener;
        // until the new connection arrives, getServiceManager returns null.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("JalteDexSDK", "posserver is Disconnected!!!!!!!!!!!!!!");
            isBindService = false;
            iServiceManager = null;
            JalteDexServiceManager.getInstance().finalize();
            bindPosServer();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iServiceManager = IServiceManager.Stub.asInterface(service);

            try {
                if (iServiceManager == null) {
                    if (initPosSdkListener != null) {
                        initPosSdkListener.onInitPosFail(7102);
                    }
                    isBindService = false;
                    return;
                }
                // Registration comes before initialize and the success callback. A RemoteException
                // here skips both: the listener gets 7102 and the SDK drops the service.
                iServiceManager.register(null, new Binder());
                // Coming after register, this fills JalteDexServiceManager, whose reader sendApdu
                // uses, only once the service has accepted registration.
                JalteDexServiceManager.getInstance().initialize(iServiceManager);
                if (initPosSdkListener != null) {
                    initPosSdkListener.onInitPosSuccess();
                }
                isBindService = true;
            } catch (RemoteException e) {
                e.printStackTrace();
                iServiceManager = null;
                if (initPosSdkListener != null) {
                    initPosSdkListener.onInitPosFail(7102);
                }
            }
        }
    };

    /**
     * Does nothing until initPosSdk has stored a context, nor while no single service answers the action.
     */
    private static void bindPosServer() {
        if (context == null) {
            return;
        }

        Intent serviceIntent = new Intent(USDK_SERVICE);
        serviceIntent = getExplicitIntent(context, serviceIntent);
        if (serviceIntent == null) {
            return;
        }
        // Uses the application context, which lives as long as the process, rather than the
        // caller's component context.
        context.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Resolves the action to exactly one service component and sets it on a copy of the intent,
     * because Android refuses implicit intents in bindService. Zero matches, or two packages that
     * both export the action, give null, and no bind happens.
     */
    private static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        String pkgName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(pkgName, className);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }


    private JalteDexSdk() {
    }

    /**
     * The holder class is loaded on first access, so class initialization creates the single
     * instance lazily and only once.
     */
    public static JalteDexSdk getInstance() {
        return JalteDexSdkHolder.sInstance;
    }

    public static final class JalteDexSdkHolder {
        private static JalteDexSdk sInstance = new JalteDexSdk();
    }

    /**
     * Binding is asynchronous, so the call that starts a bind still returns null. A non-null
     * result appears only after onServiceConnected has stored the binder, and callers such as
     * CardReaderImpl turn that null into 7102.
     */
    public static IServiceManager getServiceManager() {
        if (iServiceManager == null) {
            synchronized (JalteDexSdk.class) {
                if (iServiceManager == null) {
                    isBindService = false;
                    bindPosServer();
                }
            }
        }
        return iServiceManager;
    }

    /**
     * 接入初始化(需在使用前调用,防止业务调用时)
     */
    public void initPosSdk(Context context, InitPosSdkListener listener) {
        // Writes the static context through the instance. It is stored even when null, which stops
        // any later rebind from starting.
        this.context = context;
        initPosSdkListener = listener;

        if (context == null && listener != null) {
            initPosSdkListener.onInitPosFail(7101);
            return;
        }

        Intent serviceIntent = new Intent(USDK_SERVICE);
        serviceIntent = getExplicitIntent(context, serviceIntent);

        if (serviceIntent == null) {
            if (initPosSdkListener != null) {
                // Reports 7101 when the action resolves to zero or several services.
                listener.onInitPosFail(7101);
            }
            return;
        }

        context.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // bindService returns before the connection exists, so on a first call isBindService is
        // still false here and success is reported later by onServiceConnected. This check only
        // fires when an earlier connection is still live.
        if (isBindService && initPosSdkListener != null) {
            initPosSdkListener.onInitPosSuccess();
        }
    }

    public CardReader getCardReader() {
        // Returns the shared CardReaderImpl; its methods look up the service on every call, so it
        // can be fetched before binding completes.
        return CardReaderImpl.getInstance();
    }

    public Device getDevice() {
        // Passes the context stored by initPosSdk, which is null if initPosSdk has not run.
        return DeviceImpl.getInstance(context);
    }

    public GuestScreen getGuestScreen() {
        return GuestScreenImpl.getInstance();
    }

    public Insider getInsider() {
        return InsiderImpl.getInstance();
    }

    public KeyManager getKeyManager() {
        return KeyManagerImpl.getInstance();
    }


    public Pinpad getPinpad() {
        return PinpadImpl.getInstance();
    }

    public Printer getPrinter() {
        return PrinterImpl.getInstance();
    }


    public TransProcess getTransProcess() {
        return TransProcessImpl.getInstance();
    }

    public Logger getLogger() {
        return LoggerImpl.getInstance();
    }


    public RKIManager getRKIManager() {
        return RKIManagerImpl.getInstance();
    }


}

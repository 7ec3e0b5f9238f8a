/*
 * Holds the payment connection state and drives the connect sequence. connect checks its inputs,
 * picks a remote (ECR) or local router, binds it with a KernelConnectCallback and arms the
 * ConnectHandler reconnect timer. Once binding reports connected, requestChannels runs
 * initTeldaRio, onInitResult fetches channels, and ChannelChecker sets channelSession and reports
 * onConnect. connectRemote is a separate probe that points the shared DataService at the ECR
 * remote and reports its init result to an InitListener on the main thread. Failures reach the
 * caller as onDisconnect with a negative code.
 */
package teldario.payment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.sunmi.posrouter.sdk.kernel.core.Mode;
import com.sunmi.protocol.sdk.ProtocolDataHandlerSDK;

import app.remote.DataService;
import app.remote.DataServiceHolder;
import teldario.channel.ChannelSession;
import teldario.listener.InitListener;
import teldario.remote.PaymentChannel;
import teldario.remote.RouterFactory;
import teldario.remote.RouterFactoryHolder;
import app.util.PosLog;

public final class PaymentKernel {
    public static final PaymentKernel instance = new PaymentKernel();
    public Context context;
    public Bundle config;
    public CallbackDispatcher callback;
    public PaymentChannel routerApi;
    public ChannelSession channelSession;
    public final ConnectHandler handler;
    public final RouterFactory routerFactory;
    public boolean ecrMode = false;
    /**
     * Both are read from config on each connect; timeout is in seconds, default 60, and sets the
     * delay before the reconnect loop starts.
     */
    public int timeout = 60;
    /**
     * Guards connectRemote against overlapping probes; cleared when the probe reports or fails.
     */
    public volatile boolean connecting = false;

    public PaymentKernel() {
        RouterFactory.init();
        this.routerFactory = RouterFactoryHolder.instance;
        // Main looper, so reconnect messages and posted InitListener results run on the main
        // thread.
        this.handler = new ConnectHandler(this, Looper.getMainLooper());
    }

    public final void connect(Context context, Bundle config, KernelCallback callback) {
        PosLog.log(Log.DEBUG, "TeldaRioPaymentKernel", "connect");
        // A null context or config reports -100 through the caller's own callback, because the
        // dispatcher is not built yet, and leaves earlier kernel state untouched.
        if (context == null) {
            Log.e("TeldaRioPaymentKernel", "context:null");
            callback.onDisconnect(-100, "context:null");
            return;
        }
        if (config == null) {
            Log.e("TeldaRioPaymentKernel", "config:null");
            callback.onDisconnect(-100, "config:null");
            return;
        }
        this.context = context;
        this.config = config;
        this.callback = new CallbackDispatcher(this, callback);
        this.ecrMode = this.config.getBoolean("ecrMode", false);
        this.timeout = this.config.getInt("timeout", 60);
        // ECR mode needs a config mode: USB sets type Master, any other value Slave; the remote
        // router is created before this check, so a missing mode returns with it already in the
        // factory.
        if (this.ecrMode) {
            this.routerFactory.routerApi = this.routerFactory.create(Mode.REMOTE);
            String mode = this.config.getString("mode", null);
            if (mode == null) {
                Log.e("TeldaRioPaymentKernel", "mode params error");
                this.callback.onDisconnect(-100, "mode params not null");
                return;
            } else if (mode.equals("USB")) {
                this.config.putString("type", "Master");
            } else {
                this.config.putString("type", "Slave");
            }
        } else {
            PackageManager packageManager = this.context.getPackageManager();
            Intent intent = new Intent("com.sunmi.posrouter.action");
            intent.setPackage("com.sunmi.posrouter");
            // Local mode requires a service in the router package that answers its action; none
            // found gives -102.
            if (packageManager.queryIntentServices(intent, 0).isEmpty()) {
                Log.e("TeldaRioPaymentKernel", "payment router not found");
                this.callback.onDisconnect(-102, "payment router not found");
                return;
            }
            this.routerFactory.routerApi = this.routerFactory.create(Mode.LOCAL);
        }
        RouterFactory routerFactory = this.routerFactory;
        if (routerFactory.routerApi == null) {
            routerFactory.routerApi = routerFactory.create(Mode.LOCAL);
        }
        this.routerApi = routerFactory.routerApi;
        this.routerApi.bindEcr(this.context, this.config, new KernelConnectCallback(this));
        // Starts the reconnect loop (what 0) after timeout seconds, e.g. 60 gives 60000 ms, unless
        // a channel session exists by then; a retry's own connect replaces the pending start.
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, this.timeout * 1000L);
    }

    public final void onRemoteInitResult(InitListener initListener, boolean success, String msg) {
        PosLog.log(Log.DEBUG, "TeldaRioPaymentKernel", "isRemoteTeldaRioConnected isSuccess:" + success + "; msg:" + msg);
        // connecting is cleared first so a new connectRemote may start; the listener is then
        // called on the main thread.
        this.connecting = false;
        this.handler.post(() -> initListener.onInitResult(success, msg));
    }

    public final void requestChannels() {
        try {
            // Any exception, such as RepeatedException while the router holds another request,
            // becomes onDisconnect -103.
            this.routerApi.initTeldaRio(this::onInitResult);
        } catch (Exception e) {
            e.printStackTrace();
            this.callback.onDisconnect(-103, e.getMessage());
        }
    }

    /**
     * A call made while a probe is pending returns at once, and its listener is never called.
     */
    public final synchronized void connectRemote(InitListener initListener) {
        if (this.connecting) {
            return;
        }
        this.connecting = true;
        DataService dataService = DataServiceHolder.instance;
        // Marks the shared DataService bound and connected on the ECR remote, so a later bindEcr
        // calls onConnect at once instead of binding.
        dataService.bound = true;
        dataService.connected = true;
        dataService.remote = dataService.ecrService.remote;
        ProtocolDataHandlerSDK.getInstance().setReadPacketCallback(dataService.responseListener);
        dataService.remote.receiverCallback = dataService.dataReceiver;
        try {
            // The probe goes over the remote link, whichever channel the kernel used before.
            this.routerApi = this.routerFactory.create(Mode.REMOTE);
            this.routerApi.initTeldaRio((success, msg) -> onRemoteInitResult(initListener, success, msg));
        } catch (Exception e) {
            e.printStackTrace();
            this.connecting = false;
            this.handler.post(() -> initListener.onInitResult(false, "failed to connect"));
        }
    }

    public final void onInitResult(boolean isSuccess, String msg) {
        PosLog.log(Log.DEBUG, "TeldaRioPaymentKernel", "initTeldaRio isSuccess:" + isSuccess + "; msg:" + msg);
        // Success fetches channels with a ChannelChecker, which finishes the connect; an exception
        // there gives -104, and a failed init gives -103 with the router's message.
        if (isSuccess) {
            try {
                this.routerApi.fetchChannels(new ChannelChecker(this));
            } catch (Exception e) {
                e.printStackTrace();
                this.callback.onDisconnect(-104, e.getMessage());
            }
        } else {
            this.callback.onDisconnect(-103, "init payment router failed," + msg);
        }
    }
}

package dock.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.aidl.L3AidlStub;

public final class ConnectService {
    public L3AidlStub serviceProxy;
    public BindCallback callback;
    public Intent serviceIntent;
    public Context context;
    public final ServiceConnectionAdapter serviceConnection = new ServiceConnectionAdapter(this);

    public final void bindRemoteService(Context context, Bundle bundle, BindCallback bindCallback) {
        this.context = context.getApplicationContext();
        this.callback = bindCallback;
        // A service started by an earlier call is stopped before its intent is replaced.
        if (this.serviceIntent != null) {
            this.context.stopService(this.serviceIntent);
        }
        this.serviceIntent = new Intent();
        // bundle must be non-null. Without a "packageName" entry, the default package is targeted.
        this.serviceIntent.setPackage(bundle.getString("packageName", "com.sunmi.tsys.sierra"));
        this.serviceIntent.setAction("com.sunmi.teldario.action");
        // The service is started in the foreground and bound with BIND_NOT_FOREGROUND only if
        // some service resolves the intent. Otherwise there is an error log and a toast,
        // and the callback is never called.
        if (!this.context.getPackageManager().queryIntentServices(this.serviceIntent, 0).isEmpty()) {
            this.context.startForegroundService(this.serviceIntent);
            this.context.bindService(this.serviceIntent, this.serviceConnection, Context.BIND_NOT_FOREGROUND);
            return;
        }
        Log.e("ConnectService", "bind Service failed: service not found");
        Toast.makeText(context, "bind Service failed: service not found", Toast.LENGTH_SHORT).show();
    }
}

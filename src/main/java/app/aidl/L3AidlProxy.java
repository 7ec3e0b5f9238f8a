package app.aidl;

import android.os.IBinder;

/**
 * Client side of IL3Aidl on the bound payment app's binder; LocalHandle makes the calls on remote.
 */
public final class L3AidlProxy implements L3AidlStub {
    public final IBinder remote;

    public L3AidlProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}

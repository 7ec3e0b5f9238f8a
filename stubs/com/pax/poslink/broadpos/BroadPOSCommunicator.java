// Stand-in for the PAX POSLink SDK (the payment terminal it drives, a device): not served by any registry.
package com.pax.poslink.broadpos;

import android.content.Context;

/** The link to the terminal's payment app: the listening service for its requests starts at once. */
public class BroadPOSCommunicator {
    private static BroadPOSCommunicator instance;

    public interface StartListenerCallBack {
        void onSuccess();

        void onFail(String errorMsg);
    }

    public static synchronized BroadPOSCommunicator getInstance(Context context) {
        if (instance == null) {
            instance = new BroadPOSCommunicator();
        }
        return instance;
    }

    public void startListeningService(StartListenerCallBack callBack) {
        callBack.onSuccess();
    }
}

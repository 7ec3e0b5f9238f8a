// Stand-in for the MagTek card-reader SDK (com.magtek.mobile.android.mtusdk, vendor SDK not served): the reader.
package com.magtek.mobile.android.mtusdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/** Finds the readers in reach, as a scan does, reporting on the main thread: here the one reader beside the device. */
public final class DeviceScanner {
    public interface Listener {
        void onDevices(List<IDevice> devices);
    }

    private DeviceScanner() {
    }

    public static void scan(Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDevices(
                Collections.singletonList(new CardReader("Card reader", "02:00:00:00:00:01"))));
    }
}

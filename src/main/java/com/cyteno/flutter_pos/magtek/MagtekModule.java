package com.cyteno.flutter_pos.magtek;

import android.content.Context;

import com.magtek.mobile.android.mtusdk.DeviceScanner;
import com.magtek.mobile.android.mtusdk.IDevice;
import com.magtek.mobile.android.mtusdk.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The "magtek" channel's front: lists the readers in reach and hands SessionManager the one Dart picks and each
 * transaction. Built with the MainActivity, which SessionManager sends the reader's events to.
 */
public class MagtekModule {
    private final SessionManager mSessionManager;
    private List<IDevice> mDevices = new ArrayList<>();

    public MagtekModule(Context context) {
        mSessionManager = new SessionManager(context);
    }

    /** Answers with one map a reader, {name, address}: what Dart sends back to connect as "device". */
    public void getDeviceList(Consumer<List<Map<String, Object>>> callback) {
        DeviceScanner.scan(devices -> {
            mDevices = devices;
            List<Map<String, Object>> list = new ArrayList<>();
            for (IDevice device : devices) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", device.getName());
                map.put("address", device.getAddress());
                list.add(map);
            }
            callback.accept(list);
        });
    }

    /** Opens the listed reader with the map's address; false for no map or a reader not in the last list. */
    public boolean connect(Map<String, Object> device) {
        IDevice found = null;
        for (IDevice listed : mDevices) {
            if (device != null && listed.getAddress().equals(device.get("address"))) {
                found = listed;
            }
        }
        mSessionManager.setDevice(found);
        return mSessionManager.connectDevice();
    }

    public boolean disconnect() {
        return mSessionManager.disconnectDevice();
    }

    public boolean startTransaction(String amount) {
        return mSessionManager.startTransaction(amount == null ? null : new Transaction(amount));
    }

    public void cancelTransaction() {
        mSessionManager.cancelTransaction();
    }

    public boolean isConnected() {
        return mSessionManager.isConnected();
    }
}

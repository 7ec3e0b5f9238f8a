// Stand-in for the ECR bridge app com.pos.connection.bridge (another app): its EcrEngine service, the ECR link (USB, Wi-Fi, RS232, Bluetooth, VSP) to the terminal plugged on its far side.
package com.pos.connection.bridge;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import app.codec.HexUtils;
import fardevice.FarTerminal;

/**
 * Takes EcrEngine's JSON requests: connect (code 2, with the caller's EcrSyncCallback binder), send (hex data) and
 * disconnect (code 1). A connect for a mode it has no port for, or a Wi-Fi port out of range, fails; else the link
 * waits, and comes up once a terminal is plugged on its far side (and goes down when it is unplugged). A send goes
 * down a link that is up and is reported sent, else it fails; what the terminal sends comes back as receiver events.
 * The link comes up later, from the main thread, as a call from another process does.
 */
public class EcrEngine extends Binder {
    private static final List<String> MODES = Arrays.asList("USB", "WIFI", "RS232", "Bluetooth", "VSP");
    private FarTerminal far;
    private IBinder caller;
    private boolean wanted, up;

    public synchronized void plug(FarTerminal terminal) {
        unplug();
        far = terminal;
        terminal.plug(bytes -> event("receiver", "receiver", "data", HexUtils.toHex(bytes)));
        new Handler(Looper.getMainLooper()).post(this::linkUp);
    }

    public synchronized void unplug() {
        if (far != null) {
            far.plug(null);
        }
        far = null;
        if (up) {
            up = false;
            event("connect", "disconnect", "code", "-2", "message", "Link lost");
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 2) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.pos.connection.bridge.EcrEngine");
        try {
            JSONObject req = new JSONObject(data.readString());
            String action = req.getString("action");
            if (code == 2) {
                connect(req, data.readStrongBinder());
            } else if (action.equals("send")) {
                send(req.getString("data"));
            } else if (action.equals("disconnect")) {
                synchronized (this) {
                    wanted = up = false;
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        reply.writeNoException();
        return true;
    }

    private synchronized void connect(JSONObject req, IBinder callback) {
        caller = callback;
        up = false;
        wanted = true;
        String mode = req.optString("mode");
        int port = req.optInt("WIFIPort");
        if (!MODES.contains(mode) || mode.equals("WIFI") && (port <= 0 || port > 65535)) {
            event("connect", "disconnect", "code", "-1", "message", "No " + mode + " port " + (mode.equals("WIFI") ? port : ""));
            wanted = false;
            return;
        }
        event("connect", "waiting");
        new Handler(Looper.getMainLooper()).post(this::linkUp);
    }

    private synchronized void linkUp() {
        if (wanted && far != null && !up) {
            up = true;
            event("connect", "connect");
        }
    }

    private void send(String hex) {
        FarTerminal to;
        synchronized (this) {
            to = up ? far : null;
        }
        if (to == null) {
            event("send", "send_fail", "code", "-3", "message", "Link not connected");
            return;
        }
        event("send", "send_success");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        to.receive(bytes);
    }

    /** One event to the caller's EcrSyncCallback (code 1, a JSON string): action, type, then key-value pairs. */
    private synchronized void event(String action, String type, String... fields) {
        if (caller == null) {
            return;
        }
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        try {
            JSONObject event = new JSONObject().put("action", action).put("type", type);
            for (int i = 0; i < fields.length; i += 2) {
                event.put(fields[i], fields[i + 1]);
            }
            data.writeInterfaceToken("com.pos.connection.bridge.EcrSyncCallback");
            data.writeString(event.toString());
            caller.transact(1, data, reply, 0);
        } catch (JSONException | RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}

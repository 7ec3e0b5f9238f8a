// Stand-in for the dock app com.sunmi.dock (another app): its communication service, the serial line through the dock to the terminal plugged into it.
package com.sunmi.dock;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Arrays;

import fardevice.FarTerminal;

/**
 * DockService's one-way calls: 1 register (an int, a ConnectionCallback binder), 2 disconnect, 3 setDataListener (a
 * DataListener binder), 4 writeData (a packet, a WriteDataCallback binder), 5 setParams (a Bundle behind a presence
 * int, a WriteDataCallback binder). It takes a standard serial setting (baudRate, dataBit 5-8, parity 0-2, stopBit
 * 1-2) or refuses it; once set and registered, the line comes up while a terminal is plugged in (onConnected) and goes
 * down when it is unplugged (onDisconnected). A packet is 'R' 'S' 0, sequence, last flag, 2-byte length, payload, the
 * low byte of the sum of all before it: a good one on a line that is up goes down it (its payload) and is
 * acknowledged, others are refused. What the terminal sends goes to the DataListener. Every answer comes later, from
 * the main thread, as a call from another process does.
 */
public class DockService extends Binder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private FarTerminal far;
    private IBinder connection, listener;
    private Bundle params;
    private boolean up;
    private int nextSeq;

    public synchronized void plug(FarTerminal terminal) {
        unplug();
        far = terminal;
        terminal.plug(bytes -> later(listener, "com.sunmi.dock.aidl.DataListener", 1, bytes));
        main.post(this::lineUp);
    }

    public synchronized void unplug() {
        if (far != null) {
            far.plug(null);
        }
        far = null;
        if (up) {
            up = false;
            later(connection, "com.sunmi.dock.aidl.ConnectionCallback", 2, -2, "Terminal unplugged");
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 5) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.sunmi.dock.aidl.DockService");
        if (code == 1) {
            data.readInt();
            setConnection(data.readStrongBinder());
        } else if (code == 2) {
            synchronized (this) {
                up = false;
                connection = null;
                params = null;
            }
        } else if (code == 3) {
            synchronized (this) {
                listener = data.readStrongBinder();
            }
        } else if (code == 4) {
            write(data.createByteArray(), data.readStrongBinder());
        } else {
            Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            setParams(bundle, data.readStrongBinder());
        }
        return true;
    }

    private synchronized void setConnection(IBinder callback) {
        connection = callback;
        main.post(this::lineUp);
    }

    private synchronized void setParams(Bundle bundle, IBinder callback) {
        String token = "com.sunmi.dock.aidl.WriteDataCallback";
        if (bundle == null || !Arrays.asList(9600, 19200, 38400, 57600, 115200).contains(bundle.getInt("baudRate"))
                || bundle.getInt("dataBit") < 5 || bundle.getInt("dataBit") > 8 || bundle.getInt("parity") < 0
                || bundle.getInt("parity") > 2 || bundle.getInt("stopBit") < 1 || bundle.getInt("stopBit") > 2) {
            later(callback, token, 2, -1, "Unsupported serial setting " + bundle);
            return;
        }
        params = bundle;
        later(callback, token, 1);
    }

    private synchronized void lineUp() {
        if (params != null && connection != null && far != null && !up) {
            up = true;
            nextSeq = 0;
            later(connection, "com.sunmi.dock.aidl.ConnectionCallback", 1);
        }
    }

    private void write(byte[] packet, IBinder callback) {
        String token = "com.sunmi.dock.aidl.WriteDataCallback";
        FarTerminal to;
        synchronized (this) {
            int len = packet.length < 8 ? -1 : (packet[5] & 0xFF) << 8 | packet[6] & 0xFF;
            int sum = 0;
            for (int i = 0; i < packet.length - 1; i++) {
                sum += packet[i];
            }
            if (!up) {
                later(callback, token, 2, -1, "Dock line not connected");
                return;
            }
            if (len != packet.length - 8 || packet[0] != 'R' || packet[1] != 'S' || packet[2] != 0
                    || packet[3] != nextSeq || (byte) sum != packet[packet.length - 1]) {
                nextSeq = 0;
                later(callback, token, 2, -2, "Bad packet");
                return;
            }
            nextSeq = packet[4] == 1 ? 0 : nextSeq + 1;
            to = far;
            later(callback, token, 1);
        }
        to.receive(Arrays.copyOfRange(packet, 7, packet.length - 1));
    }

    /** One call on a callback binder, from the main thread: the token, then each argument (int, String, bytes). */
    private void later(IBinder binder, String token, int code, Object... args) {
        main.post(() -> {
            if (binder == null) {
                return;
            }
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(token);
                for (Object arg : args) {
                    if (arg instanceof Integer) {
                        data.writeInt((Integer) arg);
                    } else if (arg instanceof String) {
                        data.writeString((String) arg);
                    } else {
                        data.writeByteArray((byte[]) arg);
                    }
                }
                binder.transact(code, data, null, FLAG_ONEWAY);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            } finally {
                data.recycle();
            }
        });
    }
}

/*
 * Front for the dock communication service. bind starts a connection to the dock package, and the
 * other DockService methods forward to the bound service, returning without effect while service
 * is null. writeData splits a payload into framed packets of at most 4088 data bytes each and
 * sends them in order, all with the same send callback.
 */
package dock.kernel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import app.dock.DockDataListener;
import app.dock.DockListener;
import app.dock.DockParamsCallback;
import app.dock.DockSendCallback;
import dock.aidl.DockService;
import app.util.PosLog;

public final class DockKernel implements DockService {
    public final DockServiceConnection serviceConnection = new DockServiceConnection(this);
    public InitCallback callback = null;
    public DockService service = null;

    @Override // dock.aidl.DockService
    public final IBinder asBinder() {
        if (this.service != null) {
            return this.service.asBinder();
        }
        return null;
    }

    @Override // dock.aidl.DockService
    public final void disconnect() throws RemoteException {
        if (this.service != null) {
            this.service.disconnect();
        }
    }

    /**
     * Synchronized, so the stored callback and the liveness check are handled by one caller at a
     * time. A live binder is reused and reported as success at once. Otherwise a new bind is
     * started, and failure is reported only if bindService returns false.
     */
    public final synchronized void bind(Context context, InitCallback initCallback) {
        if (context == null) {
            if (initCallback != null) {
                initCallback.onInitResult(false, "context params  can't be null in init method");
            }
        } else {
            PosLog.log(Log.DEBUG, "DockKernel", "bindService " + Thread.currentThread().getName());
            // The callback is stored even when the existing service is reused, so a later bind
            // replaces an earlier caller's callback.
            this.callback = initCallback;
            if (this.service != null && this.service.asBinder().isBinderAlive()) {
                if (initCallback != null) {
                    initCallback.onInitResult(true, null);
                }
            } else {
                Intent intent = new Intent();
                intent.setAction("com.sunmi.dock.sdk.action.COMMUNICATION");
                intent.setPackage("com.sunmi.dock");
                // A true result reports nothing here; only a false result fails the callback.
                boolean bound = context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
                PosLog.log(Log.DEBUG, "DockKernel", "bindService " + bound);
                if (!bound && initCallback != null) {
                    initCallback.onInitResult(false, "the com.sunmi.dock package not found");
                }
            }
        }
    }

    @Override // dock.aidl.DockService
    public final void register(DockListener dockListener) throws RemoteException {
        if (this.service != null) {
            this.service.register(dockListener);
        }
    }

    @Override // dock.aidl.DockService
    public final void setParams(Bundle bundle, DockParamsCallback dockParamsCallback) throws RemoteException {
        if (this.service != null) {
            this.service.setParams(bundle, dockParamsCallback);
        }
    }

    @Override // dock.aidl.DockService
    public final void setDataListener(DockDataListener dockDataListener) throws RemoteException {
        if (this.service != null) {
            this.service.setDataListener(dockDataListener);
        }
    }

    @Override // dock.aidl.DockService
    public final void writeData(byte[] data, DockSendCallback dockSendCallback) throws RemoteException {
        // A missing service, null data or empty data return without calling dockSendCallback.
        if (this.service == null || data == null || data.length == 0) {
            return;
        }
        PosLog.log(Log.DEBUG, "DockKernel", "writeData ");
        int length = data.length;
        // 40880 is ten full chunks of 4088 bytes, so a payload makes at most 10 packets. Over the
        // limit, onWriteFailure is called with -1 and nothing is sent.
        if (length > 40880) {
            PosLog.log(Log.DEBUG, "DockKernel", "length :" + length + ">MAX_PACKAGE_DATA_SIZE：40880");
            dockSendCallback.onWriteFailure(-1, "The data cannot be longer than 40880bytes");
            return;
        }
        // Packet: 'R' 'S' 0, sequence, last flag, 2-byte length, payload, checksum
        int sequence = 0;
        int end;
        for (int offset = 0; offset < length; offset = end) {
            // For 5000 bytes, the first chunk is 4088 bytes (end 4088, last 0) and the second is
            // 912 bytes (end 5000, last 1).
            int chunkLength = Math.min(4088, length - offset);
            end = offset + chunkLength;
            byte last = (byte) (end < length ? 0 : 1);
            // The packet is the payload plus 8 bytes, seven for the header and one for the
            // checksum; a full chunk gives 4096.
            byte[] packet = new byte[chunkLength + 8];
            packet[0] = 82;
            packet[1] = 83;
            packet[2] = 0;
            byte seq = (byte) sequence;
            packet[3] = seq;
            packet[4] = last;
            // The length is big-endian: 4088 is 0x0FF8, so it is written as 0x0F and then 0xF8.
            packet[5] = (byte) ((65280 & chunkLength) >>> 8);
            packet[6] = (byte) (chunkLength & 255);
            System.arraycopy(data, offset, packet, 7, chunkLength);
            int checksumIndex = chunkLength + 7;
            int sum = 0;
            // The checksum is the low 8 bits of the sum of every header and payload byte. Summing
            // signed Java bytes gives the same low 8 bits as summing them unsigned; for example,
            // 82 and 83 alone contribute 165 (0xA5).
            for (int k = 0; k < checksumIndex; k++) {
                sum += packet[k];
            }
            byte checksum = (byte) (sum & 255);
            PosLog.log(Log.DEBUG, "DataUtil", "sum = " + String.format("%02x", Byte.valueOf(checksum)).toUpperCase());
            packet[checksumIndex] = checksum;
            StringBuilder sb = new StringBuilder("dataHex:-->");
            StringBuilder sb2 = new StringBuilder();
            // The loop runs to checksumIndex + 1, so the hex dump includes the checksum byte.
            for (int k = 0; k < checksumIndex + 1; k++) {
                sb2.append(String.format("%02x", Byte.valueOf(packet[k])).toUpperCase());
            }
            sb.append(sb2.toString());
            PosLog.log(Log.INFO, "DockKernel", sb.toString());
            // service is read again for each packet; if it becomes null partway through, the
            // remaining packets are built but not sent.
            if (this.service != null) {
                this.service.writeData(packet, dockSendCallback);
            }
            // The sequence starts at 0 and rises by one per packet, so with at most 10 packets it
            // runs from 0 to 9.
            sequence = (byte) (seq + 1);
        }
    }
}

// Stand-in for the MagTek card-reader SDK (com.magtek.mobile.android.mtusdk, vendor SDK not served): the reader.
package com.magtek.mobile.android.mtusdk;

import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A reader with a card on it: opens and closes its link and runs one transaction at a time, reporting each step to
 * its subscribers on the main thread. A transaction asks for authorization (TLV 9F02: the amount in cents, BCD) and
 * then waits for the host's answer until it is cancelled.
 */
public class CardReader implements IDevice, IDeviceControl, IDeviceConfiguration {
    private final String name;
    private final String address;
    private final List<IEventSubscriber> subscribers = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectionState state = ConnectionState.Disconnected;
    private Transaction pending;

    CardReader(String name, String address) {
        this.name = name;
        this.address = address;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public IDeviceControl getDeviceControl() {
        return this;
    }

    @Override
    public IDeviceConfiguration getDeviceConfiguration() {
        return this;
    }

    @Override
    public void subscribeAll(IEventSubscriber subscriber) {
        subscribers.add(subscriber);
    }

    @Override
    public void unsubscribeAll(IEventSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    @Override
    public ConnectionState getConnectionState() {
        return state;
    }

    /**
     * This stub connects at once and always returns true, with no reader behind it; the MagTek SDK
     * opens a link to a physical reader, which can fail.
     */
    @Override
    public boolean open() {
        setState(ConnectionState.Connected);
        return true;
    }

    @Override
    public boolean close() {
        if (state != ConnectionState.Connected) {
            return false;
        }
        cancelTransaction();
        setState(ConnectionState.Disconnected);
        return true;
    }

    @Override
    public boolean startTransaction(Transaction transaction) {
        long cents;
        try {
            cents = new BigDecimal(transaction.getAmount()).movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            return false;
        }
        if (state != ConnectionState.Connected || pending != null || cents <= 0 || cents > 999999999999L) {
            return false;
        }
        pending = transaction;
        report(EventType.OperationStatus, "Started,StartTransaction,Waiting for card,Ready");
        report(EventType.DisplayMessage, "PRESENT CARD");
        byte[] tlv = new byte[9];
        tlv[0] = (byte) 0x9F;
        tlv[1] = 0x02;
        tlv[2] = 6;
        for (int i = 8; i > 2; i--, cents /= 100) {
            tlv[i] = (byte) ((cents % 100 / 10) << 4 | cents % 10);
        }
        report(EventType.AuthorizationRequest, tlv);
        return true;
    }

    @Override
    public boolean cancelTransaction() {
        if (pending == null) {
            return false;
        }
        pending = null;
        report(EventType.OperationStatus, "Failed,StartTransaction,Cancelled,Ready");
        return true;
    }

    private void setState(ConnectionState newState) {
        if (state != newState) {
            state = newState;
            report(EventType.ConnectionState, newState.name());
        }
    }

    private void report(EventType type, Object value) {
        IData data = new IData() {
            @Override
            public String StringValue() {
                return value instanceof String ? (String) value : null;
            }

            @Override
            public byte[] ByteArray() {
                return value instanceof byte[] ? (byte[]) value : null;
            }
        };
        handler.post(() -> subscribers.forEach(s -> s.OnEvent(type, data)));
    }
}

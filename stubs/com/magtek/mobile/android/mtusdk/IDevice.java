// Stand-in for the MagTek card-reader SDK (com.magtek.mobile.android.mtusdk, vendor SDK not served): the reader.
package com.magtek.mobile.android.mtusdk;

public interface IDevice {
    String getName();

    String getAddress();

    IDeviceControl getDeviceControl();

    IDeviceConfiguration getDeviceConfiguration();

    void subscribeAll(IEventSubscriber subscriber);

    void unsubscribeAll(IEventSubscriber subscriber);

    ConnectionState getConnectionState();

    boolean startTransaction(Transaction transaction);

    boolean cancelTransaction();
}

// Stand-in for the MagTek card-reader SDK (com.magtek.mobile.android.mtusdk, vendor SDK not served): the reader.
package com.magtek.mobile.android.mtusdk;

public interface IDeviceControl {
    boolean open();

    boolean close();
}

// Stand-in for the MagTek card-reader SDK (com.magtek.mobile.android.mtusdk, vendor SDK not served): the reader.
package com.magtek.mobile.android.mtusdk;

/** An event's data: its text, or its bytes (an authorization request's TLV). */
public interface IData {
    String StringValue();

    byte[] ByteArray();
}

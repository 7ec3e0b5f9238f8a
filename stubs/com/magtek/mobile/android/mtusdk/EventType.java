// Stand-in for the MagTek card-reader SDK (com.magtek.mobile.android.mtusdk, vendor SDK not served): the reader.
package com.magtek.mobile.android.mtusdk;

/** What a reader reports; Dart gets the ordinal (0 to 3), so the order stays as it is. */
public enum EventType {
    ConnectionState,
    AuthorizationRequest,
    DisplayMessage,
    OperationStatus
}

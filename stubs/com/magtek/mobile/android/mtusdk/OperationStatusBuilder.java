// Stand-in for the MagTek card-reader SDK (com.magtek.mobile.android.mtusdk, vendor SDK not served): the reader.
package com.magtek.mobile.android.mtusdk;

/** Reads a reader's operation status text: "status,operation,status detail,device detail". */
public final class OperationStatusBuilder {
    private OperationStatusBuilder() {
    }

    public static OperationStatus GetStatusCode(String status) {
        return OperationStatus.valueOf(field(status, 0));
    }

    public static String GetOperationDetail(String status) {
        return field(status, 1);
    }

    public static String GetStatusDetail(String status) {
        return field(status, 2);
    }

    public static String GetDeviceDetail(String status) {
        return field(status, 3);
    }

    private static String field(String status, int index) {
        String[] fields = status.split(",", -1);
        return index < fields.length ? fields[index] : "";
    }
}

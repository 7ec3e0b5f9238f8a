// Stand-in for the Sunmi protocol framing SDK (com.sunmi.protocol.sdk, not served): called members only.
package com.sunmi.protocol.sdk.utils;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "ProtocolSDK";

    public static void i(String msg) { Log.i(TAG, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void d(String msg) { Log.d(TAG, msg); }
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void e(String msg) { Log.e(TAG, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
}

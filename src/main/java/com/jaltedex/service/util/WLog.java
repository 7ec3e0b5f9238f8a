/*
 * Sends each message to the Android log at info level.
 */
package com.jaltedex.service.util;

import android.util.Log;

public class WLog {
    public static void logDefault(String tag, String msg) {
        Log.i(tag, msg);
    }
}

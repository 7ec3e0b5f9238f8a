package app.util;

import android.util.Log;

/**
 * The SDK's log; priority is android.util.Log's (3 debug, 4 info, 6 error).
 */
public final class PosLog {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}

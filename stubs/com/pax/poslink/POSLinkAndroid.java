// Stand-in for the PAX POSLink SDK (the payment terminal it drives, a device): not served by any registry.
package com.pax.poslink;

import android.content.Context;

import com.pax.poslink.util.JavaRealLogImpl;
import com.pax.poslink.util.RealLog;

import java.io.File;

/** Sets the SDK up for the app; its log goes under the app's files unless LogSetting names a directory. */
public class POSLinkAndroid {
    private static RealLog log;

    public static synchronized void init(Context context, CommSetting setting) {
        if (LogSetting.getOutputPath() == null) {
            LogSetting.setOutputPath(new File(context.getFilesDir(), "log").getPath());
        }
        if (log == null) {
            log = new JavaRealLogImpl();
        }
        log.configure();
        log.deleteExpiredLog();
    }

    public static synchronized RealLog getLog() {
        return log;
    }
}
